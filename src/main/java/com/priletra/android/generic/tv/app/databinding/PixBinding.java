/*
 * Binds the pix layout, a RelativeLayout root holding a CardView, an image, a focus stroke View
 * and a time TextView. inflate builds the tree and hands its root to bind. bind finds each child
 * once, keeps them in final fields and throws on the first one absent.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class PixBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView image;

  /**
   * mainView and rootView are the same object: bind assigns the root to both, so mainView needs no
   * lookup.
   */
  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final View strokeFocus;

  @NonNull
  public final TextView time;

  private PixBinding(@NonNull RelativeLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView image, @NonNull RelativeLayout mainView, @NonNull View strokeFocus,
      @NonNull TextView time) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.image = image;
    this.mainView = mainView;
    this.strokeFocus = strokeFocus;
    this.time = time;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PixBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false keeps root as this layout's RelativeLayout. A true attachToParent then
    // adds it to parent, which must be non-null.
    View root = inflater.inflate(R.layout.pix, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PixBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      // Unlike the other views, mainView is the root itself, so it is cast rather than looked up
      // and cannot be missing. A root of the wrong type therefore throws ClassCastException here,
      // before strokeFocus and time are checked.
      RelativeLayout mainView = (RelativeLayout) rootView;

      id = R.id.strokeFocus;
      // strokeFocus is typed as View, so only View methods are available on it.
      View strokeFocus = rootView.findViewById(id);
      if (strokeFocus == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      return new PixBinding((RelativeLayout) rootView, cardView, image, mainView, strokeFocus,
          time);
    }
    // Reached only by break, with id holding the first of cardView, image, strokeFocus and time
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
