/*
 * Binds the pix_fragment layout. Its RelativeLayout root also serves as the pix field and holds
 * two arrow images, a FrameLayout container, date and interval TextViews and a LinearLayout ruler.
 * inflate creates the hierarchy and hands its root to bind, which resolves each child once into
 * final fields. The first child not found stops bind with an exception naming its ID, so a
 * returned instance always has every field set.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class PixFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView: bind assigns it from the root rather than searching for it.
   */
  @NonNull
  public final RelativeLayout pix;

  @NonNull
  public final ImageView pixArrowDown;

  @NonNull
  public final ImageView pixArrowUp;

  @NonNull
  public final FrameLayout pixDataFragment;

  @NonNull
  public final TextView pixDate;

  @NonNull
  public final TextView pixInterval;

  @NonNull
  public final LinearLayout pixRuler;

  private PixFragmentBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout pix,
      @NonNull ImageView pixArrowDown, @NonNull ImageView pixArrowUp,
      @NonNull FrameLayout pixDataFragment, @NonNull TextView pixDate,
      @NonNull TextView pixInterval, @NonNull LinearLayout pixRuler) {
    this.rootView = rootView;
    this.pix = pix;
    this.pixArrowDown = pixArrowDown;
    this.pixArrowUp = pixArrowUp;
    this.pixDataFragment = pixDataFragment;
    this.pixDate = pixDate;
    this.pixInterval = pixInterval;
    this.pixRuler = pixRuler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PixFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PixFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root is this layout's RelativeLayout. Attaching, when
    // asked, is a separate addView that requires a non-null parent.
    View root = inflater.inflate(R.layout.pix_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PixFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes first, before any lookup, so a root of another type throws
      // ClassCastException even if children are missing. pix has no null check because it is the
      // root itself.
      RelativeLayout pix = (RelativeLayout) rootView;

      id = R.id.pixArrowDown;
      ImageView pixArrowDown = rootView.findViewById(id);
      if (pixArrowDown == null) {
        break missingId;
      }

      id = R.id.pixArrowUp;
      ImageView pixArrowUp = rootView.findViewById(id);
      if (pixArrowUp == null) {
        break missingId;
      }

      id = R.id.pixDataFragment;
      FrameLayout pixDataFragment = rootView.findViewById(id);
      if (pixDataFragment == null) {
        break missingId;
      }

      id = R.id.pixDate;
      TextView pixDate = rootView.findViewById(id);
      if (pixDate == null) {
        break missingId;
      }

      id = R.id.pixInterval;
      TextView pixInterval = rootView.findViewById(id);
      if (pixInterval == null) {
        break missingId;
      }

      // pixRuler is the last lookup, so its absence is reported only when all earlier views are
      // present.
      id = R.id.pixRuler;
      LinearLayout pixRuler = rootView.findViewById(id);
      if (pixRuler == null) {
        break missingId;
      }

      return new PixFragmentBinding((RelativeLayout) rootView, pix, pixArrowDown, pixArrowUp,
          pixDataFragment, pixDate, pixInterval, pixRuler);
    }
    // The numeric ID is expanded to its resource name, so the message names the exact missing
    // view, for instance pixDate when the date view is the first one not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
