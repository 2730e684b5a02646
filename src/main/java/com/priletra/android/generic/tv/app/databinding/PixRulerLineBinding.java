/*
 * Wraps the pix_ruler_line layout, whose root is a single View with no children bound by ID, so
 * the binding holds only that root.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class PixRulerLineBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private PixRulerLineBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PixRulerLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PixRulerLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout root itself. With attachToParent true,
    // the root is added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.pix_ruler_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PixRulerLineBinding bind(@NonNull View rootView) {
    // No lookups follow, so this is the only check. Unlike the other bindings there is no cast,
    // and any View type is accepted as the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PixRulerLineBinding(rootView);
  }
}
