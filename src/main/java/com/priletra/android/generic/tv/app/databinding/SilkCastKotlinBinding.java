/*
 * Binds the silk_cast_kotlin layout and exposes its logo, qr image and card, token, url and info
 * texts, arrows, and containers as typed non-null fields. inflate builds the tree and passes its
 * root to bind. bind resolves each child in a fixed order, stops at the first missing one, and
 * builds the binding only when all are present. The root RelativeLayout is exposed twice, as
 * rootView and as silkCastContainer.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

/**
 * Construction goes only through bind, so every field is filled and non-null once an instance
 * exists.
 */
public final class SilkCastKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout arrow;

  @NonNull
  public final LinearLayout arrow2;

  @NonNull
  public final LinearLayout connectedDeviceListContainer;

  @NonNull
  public final FrameLayout connectedDeviceListFragment;

  @NonNull
  public final TextView info;

  @NonNull
  public final RelativeLayout introContainer;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView qr;

  @NonNull
  public final CardView qrCardView;

  @NonNull
  public final LinearLayout qrContainer;

  /**
   * Same object as the root returned by getRoot, because bind passes the cast root for both.
   */
  @NonNull
  public final RelativeLayout silkCastContainer;

  @NonNull
  public final TextView token;

  @NonNull
  public final TextView url;

  @NonNull
  public final TextView urlIntro;

  /**
   * Takes the fourteen views already checked by bind and stores them without further checks.
   */
  private SilkCastKotlinBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout arrow,
      @NonNull LinearLayout arrow2, @NonNull LinearLayout connectedDeviceListContainer,
      @NonNull FrameLayout connectedDeviceListFragment, @NonNull TextView info,
      @NonNull RelativeLayout introContainer, @NonNull ImageView logo, @NonNull ImageView qr,
      @NonNull CardView qrCardView, @NonNull LinearLayout qrContainer,
      @NonNull RelativeLayout silkCastContainer, @NonNull TextView token, @NonNull TextView url,
      @NonNull TextView urlIntro) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.arrow2 = arrow2;
    this.connectedDeviceListContainer = connectedDeviceListContainer;
    this.connectedDeviceListFragment = connectedDeviceListFragment;
    this.info = info;
    this.introContainer = introContainer;
    this.logo = logo;
    this.qr = qr;
    this.qrCardView = qrCardView;
    this.qrContainer = qrContainer;
    this.silkCastContainer = silkCastContainer;
    this.token = token;
    this.url = url;
    this.urlIntro = urlIntro;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SilkCastKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null. Inflation never attaches by itself, so the
   * view is added with addView before binding.
   */
  @NonNull
  public static SilkCastKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.silk_cast_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SilkCastKotlinBinding bind(@NonNull View rootView) {
    // Records the ID of each lookup just before it runs, so the error path can name the view that
    // was missing.
    int id;
    missingId: {
      // The lookups run in a fixed order. For example, if arrow exists but arrow2 does not, id
      // holds R.id.arrow2 at the break, and later views are not searched.
      id = R.id.arrow;
      LinearLayout arrow = rootView.findViewById(R.id.arrow);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.arrow2;
      LinearLayout arrow2 = rootView.findViewById(R.id.arrow2);
      if (arrow2 == null) {
        break missingId;
      }

      id = R.id.connectedDeviceListContainer;
      LinearLayout connectedDeviceListContainer = rootView.findViewById(R.id.connectedDeviceListContainer);
      if (connectedDeviceListContainer == null) {
        break missingId;
      }

      id = R.id.connectedDeviceListFragment;
      FrameLayout connectedDeviceListFragment = rootView.findViewById(R.id.connectedDeviceListFragment);
      if (connectedDeviceListFragment == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = rootView.findViewById(R.id.info);
      if (info == null) {
        break missingId;
      }

      id = R.id.introContainer;
      RelativeLayout introContainer = rootView.findViewById(R.id.introContainer);
      if (introContainer == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(R.id.logo);
      if (logo == null) {
        break missingId;
      }

      id = R.id.qr;
      ImageView qr = rootView.findViewById(R.id.qr);
      if (qr == null) {
        break missingId;
      }

      id = R.id.qrCardView;
      // The CardView type is enforced by the assignment, so a view of another class with this ID
      // throws ClassCastException instead of being reported as missing.
      CardView qrCardView = rootView.findViewById(R.id.qrCardView);
      if (qrCardView == null) {
        break missingId;
      }

      id = R.id.qrContainer;
      LinearLayout qrContainer = rootView.findViewById(R.id.qrContainer);
      if (qrContainer == null) {
        break missingId;
      }

      // The container is the root itself, so it needs no lookup or id update. This cast runs after
      // ten successful lookups, and a root that is not a RelativeLayout throws ClassCastException
      // here, before token is checked.
      RelativeLayout silkCastContainer = (RelativeLayout) rootView;

      id = R.id.token;
      TextView token = rootView.findViewById(R.id.token);
      if (token == null) {
        break missingId;
      }

      id = R.id.url;
      TextView url = rootView.findViewById(R.id.url);
      if (url == null) {
        break missingId;
      }

      id = R.id.urlIntro;
      TextView urlIntro = rootView.findViewById(R.id.urlIntro);
      if (urlIntro == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast again here for the rootView
      // argument.
      return new SilkCastKotlinBinding((RelativeLayout) rootView, arrow, arrow2,
          connectedDeviceListContainer, connectedDeviceListFragment, info, introContainer, logo, qr,
          qrCardView, qrContainer, silkCastContainer, token, url, urlIntro);
    }
    // Turns the ID of the failed lookup into its resource name, so the exception message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
