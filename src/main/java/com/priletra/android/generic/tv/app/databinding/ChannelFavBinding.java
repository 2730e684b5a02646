/*
 * Binds the channel_fav layout: three images and a RelativeLayout are looked up by id under a
 * RelativeLayout root and stored in final fields. The inflate overloads inflate detached,
 * optionally attach, and then call bind. bind checks each view in turn and throws on the first
 * absent one.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class ChannelFavBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final ImageView image;

  /**
   * This mainView is found by id rather than taken as the root, so it may be a child view.
   * findViewById also matches the root itself if the root carries that id.
   */
  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final ImageView upSellFilter;

  private ChannelFavBinding(@NonNull RelativeLayout rootView, @NonNull ImageView deleteIcon,
      @NonNull ImageView image, @NonNull RelativeLayout mainView,
      @NonNull ImageView upSellFilter) {
    this.rootView = rootView;
    this.deleteIcon = deleteIcon;
    this.image = image;
    this.mainView = mainView;
    this.upSellFilter = upSellFilter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelFavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelFavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes root the new view rather than parent.
    View root = inflater.inflate(R.layout.channel_fav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelFavBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null. id then still holds that view's id,
    // so the exception reports the first absent view, not all of them.
    missingId: {
      id = com.priletra.android.silk.tv.go.R.id.deleteIcon;
      ImageView deleteIcon = rootView.findViewById(id);
      if (deleteIcon == null) {
        break missingId;
      }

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

      id = com.priletra.android.silk.tv.go.R.id.upSellFilter;
      ImageView upSellFilter = rootView.findViewById(id);
      if (upSellFilter == null) {
        break missingId;
      }

      return new ChannelFavBinding((RelativeLayout) rootView, deleteIcon, image, mainView,
          upSellFilter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
