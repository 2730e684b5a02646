/*
 * Binds the fav layout: a RelativeLayout root with a FrameLayout container, an image and a text
 * view found by id. inflate leads to bind, which stores the three views only when all are found.
 * Otherwise it throws a NullPointerException naming the first absent id.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class FavBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout dataFragment;

  @NonNull
  public final ImageView deleteFavs;

  @NonNull
  public final TextView logoText;

  private FavBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout dataFragment,
      @NonNull ImageView deleteFavs, @NonNull TextView logoText) {
    this.rootView = rootView;
    this.dataFragment = dataFragment;
    this.deleteFavs = deleteFavs;
    this.logoText = logoText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating detached keeps root as the layout's view rather than parent. Passing
    // attachToParent as true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavBinding bind(@NonNull View rootView) {
    int id;
    // A null at any lookup breaks out with id unchanged, so the error names that view. deleteFavs
    // is only checked after dataFragment is found.
    missingId: {
      id = com.priletra.android.silk.tv.go.R.id.dataFragment;
      FrameLayout dataFragment = rootView.findViewById(id);
      if (dataFragment == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.deleteFavs;
      ImageView deleteFavs = rootView.findViewById(id);
      if (deleteFavs == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.logoText;
      TextView logoText = rootView.findViewById(id);
      if (logoText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. Any other root type throws ClassCastException here,
      // after all three lookups succeed.
      return new FavBinding((RelativeLayout) rootView, dataFragment, deleteFavs, logoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
