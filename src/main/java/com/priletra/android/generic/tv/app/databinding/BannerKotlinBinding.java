/*
 * Binds the banner_kotlin layout. It either inflates the layout or takes an inflated root, looks
 * up the child views by id, and keeps them in final public fields beside the RelativeLayout root.
 * Both inflate overloads end in bind, so any instance holds non-null views. A failed lookup ends
 * in a NullPointerException that names the absent id.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class BannerKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final View focus;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView imdb;

  /**
   * This is the same object as the root, because bind sets it by casting rootView rather than by
   * looking up an id.
   */
  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final TextView name;

  private BannerKotlinBinding(@NonNull RelativeLayout rootView, @NonNull TextView description,
      @NonNull View focus, @NonNull ImageView image, @NonNull TextView imdb,
      @NonNull RelativeLayout mainView, @NonNull TextView name) {
    this.rootView = rootView;
    this.description = description;
    this.focus = focus;
    this.image = image;
    this.imdb = imdb;
    this.mainView = mainView;
    this.name = name;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching because LayoutInflater.inflate returns the parent when
    // it attaches. Inflating detached keeps root as the layout's own view, while parent still
    // supplies layout params. Passing attachToParent as true needs a non-null parent.
    View root = inflater.inflate(R.layout.banner_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerKotlinBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still holding the id just tried, so the exception names
    // the first absent view. For example, if description is found but focus is not, id holds the
    // focus id when the block exits.
    missingId: {
      id = com.priletra.android.silk.tv.go.R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.focus;
      View focus = rootView.findViewById(id);
      if (focus == null) {
        break missingId;
      }

      id = androidx.biometric.R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.imdb;
      TextView imdb = rootView.findViewById(id);
      if (imdb == null) {
        break missingId;
      }

      RelativeLayout mainView = (RelativeLayout) rootView;

      id = com.priletra.android.silk.tv.go.R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      return new BannerKotlinBinding((RelativeLayout) rootView, description, focus, image, imdb,
          mainView, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
