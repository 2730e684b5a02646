/*
 * Holds typed references to the views of the silk_cast_pair_request_dialog layout: a
 * RelativeLayout root with cancel and ok buttons, an info text and a dummyCenterView. Callers
 * either inflate the layout through one of the two inflate overloads or hand an existing root to
 * bind. Both paths end in bind, which looks up each child by id and builds the holder only when
 * all four are found, so every public field is non-null afterwards.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class SilkCastPairRequestDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final View dummyCenterView;

  @NonNull
  public final TextView info;

  @NonNull
  public final Button ok;

  private SilkCastPairRequestDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cancel, @NonNull View dummyCenterView, @NonNull TextView info,
      @NonNull Button ok) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.dummyCenterView = dummyCenterView;
    this.info = info;
    this.ok = ok;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SilkCastPairRequestDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SilkCastPairRequestDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params for
    // that parent without adding the view; the addView below does the attaching, and it
    // dereferences parent, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.silk_cast_pair_request_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SilkCastPairRequestDialogBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed lookup jump past the constructor call; id always holds the last id
    // tried, so the exception names the first view that was not found.
    missingId: {
      id = com.priletra.android.silk.tv.go.R.id.cancel;
      Button cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.dummyCenterView;
      View dummyCenterView = rootView.findViewById(id);
      if (dummyCenterView == null) {
        break missingId;
      }

      id = androidx.media.R.id.info;
      TextView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.ok;
      Button ok = rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      return new SilkCastPairRequestDialogBinding((RelativeLayout) rootView, cancel,
          dummyCenterView, info, ok);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
