/*
 * Gives typed access to the vod_dialog_kotlin layout: an action LinearLayout, an actionText
 * TextView and an info TextView under a RelativeLayout root. bind resolves the three ids in that
 * order and throws a NullPointerException naming the first one not found. The inflate overloads
 * only produce a tree and hand it to bind.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class VodDialogKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout action;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final TextView info;

  private VodDialogKotlinBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout action,
      @NonNull TextView actionText, @NonNull TextView info) {
    this.rootView = rootView;
    this.action = action;
    this.actionText = actionText;
    this.info = info;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VodDialogKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no layout params from a parent and no
    // attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VodDialogKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent shape the layout params; the addView below
    // attaches only on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.vod_dialog_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VodDialogKotlinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = com.priletra.android.silk.tv.go.R.id.action;
      LinearLayout action = rootView.findViewById(id);
      if (action == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.actionText;
      TextView actionText = rootView.findViewById(id);
      if (actionText == null) {
        break missingId;
      }

      id = androidx.media.R.id.info;
      TextView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the RelativeLayout cast throws
      // ClassCastException if bind was handed a root of another type.
      return new VodDialogKotlinBinding((RelativeLayout) rootView, action, actionText, info);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
