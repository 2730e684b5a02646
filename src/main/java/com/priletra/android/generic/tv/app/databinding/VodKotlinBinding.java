/*
 * Gives typed access to the views of the vod_kotlin layout. The inflate methods create the layout
 * and pass its root to bind. Bind looks up six child views by id and reuses the root itself as
 * mainView. It throws a NullPointerException naming the first id it cannot find, so a returned
 * instance always has every field set.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class VodKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CardView imageCard;

  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final TextView more;

  @NonNull
  public final ImageView moreIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final View seen;

  /**
   * Private so that instances come only from bind, where every argument has either been found
   * non-null or taken from the root.
   */
  private VodKotlinBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
      @NonNull CardView imageCard, @NonNull RelativeLayout mainView, @NonNull TextView more,
      @NonNull ImageView moreIcon, @NonNull ProgressBar progressBar, @NonNull View seen) {
    this.rootView = rootView;
    this.image = image;
    this.imageCard = imageCard;
    this.mainView = mainView;
    this.more = more;
    this.moreIcon = moreIcon;
    this.progressBar = progressBar;
    this.seen = seen;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VodKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VodKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that inflate returns the layout root rather than parent, which
    // is what bind expects. The parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.vod_kotlin, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VodKotlinBinding bind(@NonNull View rootView) {
    // Required views are looked up in order; the first missing one is reported below.
    int id;
    missingId: {
      // This id comes from the androidx.biometric R class, while the other lookups use
      // com.priletra.android.silk.tv.go.R. The lookup succeeds only if that id matches the
      // ImageView declared in vod_kotlin.
      id = androidx.biometric.R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.imageCard;
      CardView imageCard = rootView.findViewById(id);
      if (imageCard == null) {
        break missingId;
      }

      // mainView is the root itself rather than a child, so it needs no lookup and can never be
      // reported missing. The cast fails with a ClassCastException if the root is not a
      // RelativeLayout.
      RelativeLayout mainView = (RelativeLayout) rootView;

      id = com.priletra.android.silk.tv.go.R.id.more;
      TextView more = rootView.findViewById(id);
      if (more == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.moreIcon;
      ImageView moreIcon = rootView.findViewById(id);
      if (moreIcon == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.seen;
      View seen = rootView.findViewById(id);
      if (seen == null) {
        break missingId;
      }

      return new VodKotlinBinding((RelativeLayout) rootView, image, imageCard, mainView, more,
          moreIcon, progressBar, seen);
    }
    // id holds the last lookup attempted, so the message names exactly the first view absent from
    // the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
