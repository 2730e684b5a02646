/*
 * Binds the live_tv_system_info_dialog layout, a RelativeLayout root holding one TextView named
 * info. Either inflate overload creates the views and delegates to bind. bind resolves info once
 * and stores it in a final field, and throws if the layout lacks it.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class LiveTvSystemInfoDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView info;

  private LiveTvSystemInfoDialogBinding(@NonNull RelativeLayout rootView, @NonNull TextView info) {
    this.rootView = rootView;
    this.info = info;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveTvSystemInfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveTvSystemInfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the root get layout params from that
    // container while still returning the root itself for bind.
    View root = inflater.inflate(R.layout.live_tv_system_info_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveTvSystemInfoDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.info;
      // The search covers only rootView's own subtree, so the same info ID used by the logout
      // confirmation binding does not clash with this one.
      TextView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. Any other type throws ClassCastException here, after
      // the info lookup has passed.
      return new LiveTvSystemInfoDialogBinding((RelativeLayout) rootView, info);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
