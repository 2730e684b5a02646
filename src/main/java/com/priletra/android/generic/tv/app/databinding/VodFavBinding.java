/*
 * Binds the vod_fav layout: a RelativeLayout root with a RelativeLayout mainView, an image
 * ImageView, a deleteIcon ImageView and a ProgressBar found beneath it. Callers get an instance
 * from inflate, which builds the tree from the layout resource, or from bind on an existing tree.
 * In both cases bind checks the four ids in order and only then builds the holder.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class VodFavBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final ImageView image;

  /**
   * Found by its own id lookup rather than taken from the root view, as userStatus is in the user
   * status binding.
   */
  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final ProgressBar progressBar;

  private VodFavBinding(@NonNull RelativeLayout rootView, @NonNull ImageView deleteIcon,
      @NonNull ImageView image, @NonNull RelativeLayout mainView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.deleteIcon = deleteIcon;
    this.image = image;
    this.mainView = mainView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VodFavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VodFavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so parent only supplies layout params; the addView below attaches on
    // request and needs a non-null parent then.
    View root = inflater.inflate(R.layout.vod_fav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VodFavBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = com.priletra.android.silk.tv.go.R.id.deleteIcon;
      ImageView deleteIcon = rootView.findViewById(id);
      if (deleteIcon == null) {
        break missingId;
      }

      // The lookup matches on the integer value alone, and a miss here reports through
      // getResourceName like the other three.
      id = androidx.biometric.R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.mainView;
      RelativeLayout mainView = rootView.findViewById(id);
      if (mainView == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      return new VodFavBinding((RelativeLayout) rootView, deleteIcon, image, mainView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
