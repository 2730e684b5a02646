/*
 * Binds the cat_card layout, whose RelativeLayout root doubles as mainView and holds a single
 * looked-up TextView, name. Inflating goes through bind, which throws a NullPointerException
 * naming the id when name is absent.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class CatCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final TextView name;

  private CatCardBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout mainView,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.mainView = mainView;
    this.name = name;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated detached so that root is the card itself and not the parent. The
    // optional addView then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.cat_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatCardBinding bind(@NonNull View rootView) {
    // A root that is not a RelativeLayout fails here with a ClassCastException before any lookup.
    // After this line, mainView and rootView are the same object.
    RelativeLayout mainView = (RelativeLayout) rootView;

    int id = com.priletra.android.silk.tv.go.R.id.name;
    TextView name = rootView.findViewById(id);
    if (name == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new CatCardBinding((RelativeLayout) rootView, mainView, name);
  }
}
