/*
 * Binds the silk_cast_device layout: a root LinearLayout exposed as both root and deviceContainer,
 * plus a required name text. Both inflate overloads end in bind, which throws instead of returning
 * a binding without name.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class SilkCastDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout deviceContainer;

  @NonNull
  public final TextView name;

  /**
   * bind passes the root twice, once as rootView and once as deviceContainer, so both fields refer
   * to one view.
   */
  private SilkCastDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout deviceContainer, @NonNull TextView name) {
    this.rootView = rootView;
    this.deviceContainer = deviceContainer;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SilkCastDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent with a null parent throws NullPointerException at addView. The root is
   * inflated against parent only to get fitting layout parameters.
   */
  @NonNull
  public static SilkCastDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.silk_cast_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SilkCastDeviceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Casting the root is the container lookup. A non-LinearLayout root fails with
      // ClassCastException, not with the missing-view message.
      LinearLayout deviceContainer = (LinearLayout) rootView;

      id = R.id.name;
      TextView name = rootView.findViewById(R.id.name);
      if (name == null) {
        break missingId;
      }

      return new SilkCastDeviceBinding((LinearLayout) rootView, deviceContainer, name);
    }
    // Only R.id.name can reach this point, and its resource name completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
