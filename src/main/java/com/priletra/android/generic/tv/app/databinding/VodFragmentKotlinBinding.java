/*
 * Gives typed access to the views of the vod_fragment_kotlin layout. Either inflate method creates
 * the layout and passes its root to bind. Bind finds each of ten child views by id and hands them,
 * with the root, to the private constructor. A missing view stops binding with a
 * NullPointerException that names its id, so no partly filled instance is ever returned. The
 * resulting object only holds references to views that already exist.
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

public final class VodFragmentKotlinBinding implements ViewBinding {
  /**
   * The inflated layout root, exposed only through getRoot. Bind casts the given view to
   * RelativeLayout, so a root of any other type fails with a ClassCastException before
   * construction.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout categorizedVodFragment;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView previewIMDb;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final CardView previewImageCardView;

  @NonNull
  public final TextView previewItemData;

  @NonNull
  public final TextView previewItemDescription;

  @NonNull
  public final TextView previewItemName;

  @NonNull
  public final TextView previewItemNameEng;

  @NonNull
  public final RelativeLayout previewLayout;

  /**
   * Private so that instances come only from bind, after every view has been checked as non-null.
   */
  private VodFragmentKotlinBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout categorizedVodFragment, @NonNull ImageView logo,
      @NonNull TextView previewIMDb, @NonNull ImageView previewImage,
      @NonNull CardView previewImageCardView, @NonNull TextView previewItemData,
      @NonNull TextView previewItemDescription, @NonNull TextView previewItemName,
      @NonNull TextView previewItemNameEng, @NonNull RelativeLayout previewLayout) {
    this.rootView = rootView;
    this.categorizedVodFragment = categorizedVodFragment;
    this.logo = logo;
    this.previewIMDb = previewIMDb;
    this.previewImage = previewImage;
    this.previewImageCardView = previewImageCardView;
    this.previewItemData = previewItemData;
    this.previewItemDescription = previewItemDescription;
    this.previewItemName = previewItemName;
    this.previewItemNameEng = previewItemNameEng;
    this.previewLayout = previewLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VodFragmentKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is left unattached and the caller must add it
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VodFragmentKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root rather than parent, which is
    // what bind expects. The parent is still used to build the root's layout params.
    View root = inflater.inflate(R.layout.vod_fragment_kotlin, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VodFragmentKotlinBinding bind(@NonNull View rootView) {
    // Required views are looked up in order; the first missing one is reported below.
    int id;
    // Any break leaves this block with id still holding the view that was not found. It skips the
    // return below and reaches the throw.
    missingId: {
      id = com.priletra.android.silk.tv.go.R.id.categorizedVodFragment;
      FrameLayout categorizedVodFragment = rootView.findViewById(id);
      if (categorizedVodFragment == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.previewIMDb;
      TextView previewIMDb = rootView.findViewById(id);
      if (previewIMDb == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.previewImage;
      ImageView previewImage = rootView.findViewById(id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.previewImageCardView;
      CardView previewImageCardView = rootView.findViewById(id);
      if (previewImageCardView == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.previewItemData;
      TextView previewItemData = rootView.findViewById(id);
      if (previewItemData == null) {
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

      id = com.priletra.android.silk.tv.go.R.id.previewItemNameEng;
      TextView previewItemNameEng = rootView.findViewById(id);
      if (previewItemNameEng == null) {
        break missingId;
      }

      id = R.id.previewLayout;
      RelativeLayout previewLayout = rootView.findViewById(id);
      if (previewLayout == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded, so every public field is non-null.
      return new VodFragmentKotlinBinding((RelativeLayout) rootView, categorizedVodFragment, logo,
          previewIMDb, previewImage, previewImageCardView, previewItemData, previewItemDescription,
          previewItemName, previewItemNameEng, previewLayout);
    }
    // getResourceName turns the numeric id into its full package:type/entry name. If only the logo
    // lookup failed, for example, the message ends in id/logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
