/*
 * Binds the series_kotlin layout: a RelativeLayout root holding a name TextView and a ProgressBar.
 * inflate creates the layout and passes its root to bind. bind casts the root, looks up both
 * children in order, and either returns a binding or throws naming the first missing ID.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class SeriesKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as the root. bind fills it with the cast rootView rather than a child lookup,
   * so mainContainer == getRoot().
   */
  @NonNull
  public final RelativeLayout mainContainer;

  @NonNull
  public final TextView name;

  @NonNull
  public final ProgressBar progressBar;

  private SeriesKotlinBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mainContainer, @NonNull TextView name,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.mainContainer = mainContainer;
    this.name = name;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeriesKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeriesKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.series_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeriesKotlinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup. A root that is not a RelativeLayout throws
      // ClassCastException even when name and progressBar are both present.
      RelativeLayout mainContainer = (RelativeLayout) rootView;

      id = com.priletra.android.silk.tv.go.R.id.name;
      TextView name = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.name);
      if (name == null) {
        break missingId;
      }

      // Reached only when name was found. If both views are absent, the exception names name, not
      // progressBar.
      id = com.priletra.android.silk.tv.go.R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.progressBar);
      if (progressBar == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as mainContainer.
      return new SeriesKotlinBinding((RelativeLayout) rootView, mainContainer, name, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
