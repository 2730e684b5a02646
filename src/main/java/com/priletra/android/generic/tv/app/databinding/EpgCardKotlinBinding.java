/*
 * Binds the epg_card_kotlin layout: a RelativeLayout root, also kept as mainView, holding a
 * CardView, two plain views, an image and two texts. The inflate overloads inflate detached,
 * attach on request and call bind. bind fills the fields only if every lookup succeeds and
 * otherwise throws, naming the first absent id.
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

public final class EpgCardKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cardView;

  /**
   * These are held as plain Views, so the binding does not fix their subtype.
   */
  @NonNull
  public final View futureEpg;

  @NonNull
  public final View futureEpgInner;

  @NonNull
  public final ImageView image;

  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView startTime;

  private EpgCardKotlinBinding(@NonNull RelativeLayout rootView, @NonNull CardView cardView,
      @NonNull View futureEpg, @NonNull View futureEpgInner, @NonNull ImageView image,
      @NonNull RelativeLayout mainView, @NonNull TextView name, @NonNull TextView startTime) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.futureEpg = futureEpg;
    this.futureEpgInner = futureEpgInner;
    this.image = image;
    this.mainView = mainView;
    this.name = name;
    this.startTime = startTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpgCardKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpgCardKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching. Otherwise LayoutInflater would return parent
    // instead of the card root that bind expects.
    View root = inflater.inflate(R.layout.epg_card_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpgCardKotlinBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run top to bottom and exit the block at the first null, with id still on that
    // lookup. For example, if cardView and futureEpg are found but futureEpgInner is not, the
    // message names futureEpgInner's id.
    missingId: {
      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.futureEpg;
      View futureEpg = rootView.findViewById(id);
      if (futureEpg == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.futureEpgInner;
      View futureEpgInner = rootView.findViewById(id);
      if (futureEpgInner == null) {
        break missingId;
      }

      id = androidx.biometric.R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      // This is not a lookup: mainView is the root itself, and a root of another type throws
      // ClassCastException here.
      RelativeLayout mainView = (RelativeLayout) rootView;

      id = com.priletra.android.silk.tv.go.R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.startTime;
      TextView startTime = rootView.findViewById(id);
      if (startTime == null) {
        break missingId;
      }

      // rootView and mainView are passed the same object.
      return new EpgCardKotlinBinding((RelativeLayout) rootView, cardView, futureEpg, futureEpgInner,
          image, mainView, name, startTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
