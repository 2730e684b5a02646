/*
 * Holds the RelativeLayout root of the home_fragment_kotlin layout, its two FrameLayout containers
 * and its logo image, all found once by bind so callers read fields instead of searching the tree.
 * inflate creates the view hierarchy and hands it to bind, which throws if any of the three views
 * is absent.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class HomeFragmentKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout bannerFragment;

  @NonNull
  public final FrameLayout channelVodFragment;

  @NonNull
  public final ImageView logo;

  private HomeFragmentKotlinBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bannerFragment, @NonNull FrameLayout channelVodFragment,
      @NonNull ImageView logo) {
    this.rootView = rootView;
    this.bannerFragment = bannerFragment;
    this.channelVodFragment = channelVodFragment;
    this.logo = logo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFragmentKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeFragmentKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. attachToRoot is false so the returned view is the
    // layout root, which bind needs, and attaching happens on the next lines only when asked; a
    // null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.home_fragment_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentKotlinBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order bannerFragment, channelVodFragment, logo. id is set before each
    // one, so a break reports the first view that is absent.
    missingId: {
      id = R.id.bannerFragment;
      FrameLayout bannerFragment = rootView.findViewById(id);
      if (bannerFragment == null) {
        break missingId;
      }

      id = R.id.channelVodFragment;
      FrameLayout channelVodFragment = rootView.findViewById(id);
      if (channelVodFragment == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      // Casting after the lookups means a root that is not a RelativeLayout surfaces as
      // ClassCastException only once all three views were found.
      return new HomeFragmentKotlinBinding((RelativeLayout) rootView, bannerFragment,
          channelVodFragment, logo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
