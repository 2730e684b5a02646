/*
 * Binds the channel_kotlin layout: the RelativeLayout root serves as mainView, and an image, a
 * text and two more images are looked up under it. Both inflate overloads go through bind. Every
 * instance therefore has all fields set, because a failed lookup throws before the constructor
 * runs.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class ChannelKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  /**
   * This is set from the root by a cast, so it is the same object as rootView.
   */
  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final TextView more;

  @NonNull
  public final ImageView moreIcon;

  @NonNull
  public final ImageView upSellFilter;

  private ChannelKotlinBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
      @NonNull RelativeLayout mainView, @NonNull TextView more, @NonNull ImageView moreIcon,
      @NonNull ImageView upSellFilter) {
    this.rootView = rootView;
    this.image = image;
    this.mainView = mainView;
    this.more = more;
    this.moreIcon = moreIcon;
    this.upSellFilter = upSellFilter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so bind receives the item view itself. When attaching,
    // parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.channel_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelKotlinBinding bind(@NonNull View rootView) {
    int id;
    // The label scopes the lookups so any null exits with id set to that view's id, letting the
    // single throw below serve every field.
    missingId: {
      id = androidx.biometric.R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      // This cast needs no lookup. A root that is not a RelativeLayout fails here with
      // ClassCastException before more, moreIcon or upSellFilter are checked.
      RelativeLayout mainView = (RelativeLayout) rootView;

      id = com.priletra.android.silk.tv.go.R.id.more;
      TextView more = rootView.findViewById(id);
      if (more == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.moreIcon;
      ImageView moreIcon = rootView.findViewById(id);
      if (moreIcon == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.upSellFilter;
      ImageView upSellFilter = rootView.findViewById(id);
      if (upSellFilter == null) {
        break missingId;
      }

      return new ChannelKotlinBinding((RelativeLayout) rootView, image, mainView, more, moreIcon,
          upSellFilter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
