/*
 * Binds the silk_cast_device_active layout, whose root LinearLayout also serves as deviceContainer
 * and holds one required name text. inflate creates the tree, and bind checks that name exists
 * before building the binding.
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

public final class SilkCastDeviceActiveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout deviceContainer;

  @NonNull
  public final TextView name;

  /**
   * When built by bind, deviceContainer and rootView are the same object, so changes made through
   * either field affect one view.
   */
  private SilkCastDeviceActiveBinding(@NonNull LinearLayout rootView,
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
  public static SilkCastDeviceActiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, because the inflated view is added to
   * it with addView.
   */
  @NonNull
  public static SilkCastDeviceActiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.silk_cast_device_active, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SilkCastDeviceActiveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container is the root itself, so it needs no lookup, no null check and no id. A root
      // that is not a LinearLayout throws ClassCastException here, before name is searched.
      LinearLayout deviceContainer = (LinearLayout) rootView;

      // name is the only lookup, so it is the only ID that can appear in the missing-view message.
      id = R.id.name;
      TextView name = rootView.findViewById(R.id.name);
      if (name == null) {
        break missingId;
      }

      return new SilkCastDeviceActiveBinding((LinearLayout) rootView, deviceContainer, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
