/*
 * Binds the season_kotlin layout, whose root must be a RelativeLayout holding one required
 * TextView, name. inflate builds the layout and delegates to bind, which either returns a binding
 * holding both views or throws naming the missing ID.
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

public final class SeasonKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView name;

  /**
   * Called only from bind, after name has passed its null check.
   */
  private SeasonKotlinBinding(@NonNull RelativeLayout rootView, @NonNull TextView name) {
    this.rootView = rootView;
    this.name = name;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeasonKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeasonKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's LayoutParams here. Attaching is done by the addView below
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.season_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout containing the name ID from com.priletra.android.silk.tv.go.R.
   * Otherwise this throws NullPointerException naming the missing ID, or ClassCastException on the
   * cast.
   */
  @NonNull
  public static SeasonKotlinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = com.priletra.android.silk.tv.go.R.id.name;
      TextView name = rootView.findViewById(com.priletra.android.silk.tv.go.R.id.name);
      if (name == null) {
        break missingId;
      }

      // The cast runs only after name is found, so a missing name is reported before a wrong root
      // type.
      return new SeasonKotlinBinding((RelativeLayout) rootView, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
