/*
 * Holds the views of the vod_data_fargment_kotlin layout: two FrameLayout containers,
 * seasonFragment and seriesFragment, and a vodName TextView under a RelativeLayout root. Inflating
 * through either inflate overload and binding an existing tree both end in bind. bind verifies
 * each of the three ids before constructing the holder and reports the first absent one by
 * resource name.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class VodDataFargmentKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A FrameLayout container; the binding only exposes it and places nothing inside it.
   */
  @NonNull
  public final FrameLayout seasonFragment;

  @NonNull
  public final FrameLayout seriesFragment;

  @NonNull
  public final TextView vodName;

  private VodDataFargmentKotlinBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout seasonFragment, @NonNull FrameLayout seriesFragment,
      @NonNull TextView vodName) {
    this.rootView = rootView;
    this.seasonFragment = seasonFragment;
    this.seriesFragment = seriesFragment;
    this.vodName = vodName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VodDataFargmentKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VodDataFargmentKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only sets layout params; attaching is left to the addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.vod_data_fargment_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VodDataFargmentKotlinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If seasonFragment is missing, the block exits at once with id still set here, so the later
      // lookups are skipped and the exception names seasonFragment.
      id = R.id.seasonFragment;
      FrameLayout seasonFragment = rootView.findViewById(id);
      if (seasonFragment == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.seriesFragment;
      FrameLayout seriesFragment = rootView.findViewById(id);
      if (seriesFragment == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.vodName;
      TextView vodName = rootView.findViewById(id);
      if (vodName == null) {
        break missingId;
      }

      return new VodDataFargmentKotlinBinding((RelativeLayout) rootView, seasonFragment,
          seriesFragment, vodName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
