/*
 * Binds the channel_fragment_kotlin layout: a RelativeLayout root holding a FrameLayout container,
 * a logo, and a preview area with image, card, name, description and time fields. inflate inflates
 * the layout detached, attaches it on request, and hands the root to bind. bind looks up each view
 * in order and builds the binding only when all eight are present.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class ChannelFragmentKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This FrameLayout is looked up by id and only exposed; nothing in this class adds content to
   * it.
   */
  @NonNull
  public final FrameLayout categorizedChannelFragment;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final CardView previewImageCardView;

  @NonNull
  public final TextView previewItemDescription;

  @NonNull
  public final TextView previewItemName;

  @NonNull
  public final TextView previewItemTime;

  @NonNull
  public final RelativeLayout previewLayout;

  private ChannelFragmentKotlinBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout categorizedChannelFragment, @NonNull ImageView logo,
      @NonNull ImageView previewImage, @NonNull CardView previewImageCardView,
      @NonNull TextView previewItemDescription, @NonNull TextView previewItemName,
      @NonNull TextView previewItemTime, @NonNull RelativeLayout previewLayout) {
    this.rootView = rootView;
    this.categorizedChannelFragment = categorizedChannelFragment;
    this.logo = logo;
    this.previewImage = previewImage;
    this.previewImageCardView = previewImageCardView;
    this.previewItemDescription = previewItemDescription;
    this.previewItemName = previewItemName;
    this.previewItemTime = previewItemTime;
    this.previewLayout = previewLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelFragmentKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params from a container, so
    // LayoutInflater does not apply the root's own layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelFragmentKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false. If it were true, LayoutInflater
    // would return parent, and bind would look up ids under parent and cast parent to
    // RelativeLayout.
    View root = inflater.inflate(R.layout.channel_fragment_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelFragmentKotlinBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id at the lookup that failed, and control drops to the getResourceName
    // call below. For example, with logo found and previewImage absent, the thrown message names
    // the previewImage id. findViewById searches the whole subtree, so these views need not be
    // direct children.
    missingId: {
      id = com.priletra.android.silk.tv.go.R.id.categorizedChannelFragment;
      FrameLayout categorizedChannelFragment = rootView.findViewById(id);
      if (categorizedChannelFragment == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.previewImage;
      ImageView previewImage = rootView.findViewById(id);
      if (previewImage == null) {
        break missingId;
      }

      // This id and previewLayout's come from the app's own R class, while the others come from
      // com.priletra.android.silk.tv.go.R. Each constant must match an id present in the inflated
      // layout.
      id = R.id.previewImageCardView;
      CardView previewImageCardView = rootView.findViewById(id);
      if (previewImageCardView == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.previewItemDescription;
      TextView previewItemDescription = rootView.findViewById(id);
      if (previewItemDescription == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.previewItemName;
      TextView previewItemName = rootView.findViewById(id);
      if (previewItemName == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.previewItemTime;
      TextView previewItemTime = rootView.findViewById(id);
      if (previewItemTime == null) {
        break missingId;
      }

      id = R.id.previewLayout;
      RelativeLayout previewLayout = rootView.findViewById(id);
      if (previewLayout == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout. Calling bind on any other root type
      // throws ClassCastException after all lookups succeed.
      return new ChannelFragmentKotlinBinding((RelativeLayout) rootView,
          categorizedChannelFragment, logo, previewImage, previewImageCardView,
          previewItemDescription, previewItemName, previewItemTime, previewLayout);
    }
    // Resolving the name needs the id to exist in the root's Resources. The message is the fixed
    // prefix followed by that resource name, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
