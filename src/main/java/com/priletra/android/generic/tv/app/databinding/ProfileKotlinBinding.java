/*
 * Binds the profile_kotlin layout, a RelativeLayout root holding an icon, a name text and a
 * profileItem container, to typed final fields. The inflate overloads inflate the layout,
 * optionally add it to a parent, and hand the root to bind. bind resolves the three children in
 * order and either builds the object or throws, naming the missing id.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class ProfileKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout profileItem;

  private ProfileKotlinBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull TextView name, @NonNull LinearLayout profileItem) {
    this.rootView = rootView;
    this.icon = icon;
    this.name = name;
    this.profileItem = profileItem;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout root rather than the parent.
    // The root is then added by hand when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.profile_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileKotlinBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one is reported by its resource name.
    int id;
    // id is updated before each lookup, so a break reports the view that failed. For example, if
    // name is missing, icon was found and profileItem is never searched.
    missingId: {
      id = androidx.media.R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.profileItem;
      LinearLayout profileItem = rootView.findViewById(id);
      if (profileItem == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with ClassCastException, even when all
      // three children were found.
      return new ProfileKotlinBinding((RelativeLayout) rootView, icon, name, profileItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
