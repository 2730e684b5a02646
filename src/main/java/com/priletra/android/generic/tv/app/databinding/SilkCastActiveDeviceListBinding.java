/*
 * Binds the silk_cast_active_device_list layout and gives typed access to its deviceListFragment
 * frame and title text. inflate builds the view tree and passes its root to bind. bind looks up
 * both children and builds the binding only if both exist.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class SilkCastActiveDeviceListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout deviceListFragment;

  @NonNull
  public final TextView title;

  private SilkCastActiveDeviceListBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout deviceListFragment, @NonNull TextView title) {
    this.rootView = rootView;
    this.deviceListFragment = deviceListFragment;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SilkCastActiveDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null. The view is inflated unattached and then
   * added with addView, so bind always receives the inflated root.
   */
  @NonNull
  public static SilkCastActiveDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.silk_cast_active_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SilkCastActiveDeviceListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The frame is checked before the title, so when both are absent the error names
      // deviceListFragment.
      id = R.id.deviceListFragment;
      FrameLayout deviceListFragment = rootView.findViewById(R.id.deviceListFragment);
      if (deviceListFragment == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other root type throws ClassCastException here, even
      // though both children were found.
      return new SilkCastActiveDeviceListBinding((LinearLayout) rootView, deviceListFragment,
          title);
    }
    // Turns the ID of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
