/*
 * Keeps typed references to the eleven child views of the profile_fragment_kotlin layout and to
 * its RelativeLayout root, so callers read fields instead of repeating findViewById. Callers
 * either inflate the layout through an inflate overload, which ends in bind, or pass an already
 * inflated root to bind directly. bind looks up each view once, in a fixed order, and builds the
 * object only when all of them are found. Otherwise it throws, naming the first id it could not
 * find. All fields are final and set once in the private constructor, so an instance never changes
 * after it is created.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class ProfileFragmentKotlinBinding implements ViewBinding {
  /**
   * getRoot returns this root, which is the same view object that was passed to bind, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View centerPlaceHolder;

  @NonNull
  public final TextView info;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout logoutConfirmation;

  @NonNull
  public final TextView no;

  @NonNull
  public final FrameLayout profileData;

  @NonNull
  public final ImageView qr;

  @NonNull
  public final CardView qrCardView;

  @NonNull
  public final TextView qrProfileText;

  @NonNull
  public final WebView webView;

  @NonNull
  public final TextView yes;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * every argument was found in the view tree.
   */
  private ProfileFragmentKotlinBinding(@NonNull RelativeLayout rootView,
      @NonNull View centerPlaceHolder, @NonNull TextView info, @NonNull ImageView logo,
      @NonNull RelativeLayout logoutConfirmation, @NonNull TextView no,
      @NonNull FrameLayout profileData, @NonNull ImageView qr, @NonNull CardView qrCardView,
      @NonNull TextView qrProfileText, @NonNull WebView webView, @NonNull TextView yes) {
    this.rootView = rootView;
    this.centerPlaceHolder = centerPlaceHolder;
    this.info = info;
    this.logo = logo;
    this.logoutConfirmation = logoutConfirmation;
    this.no = no;
    this.profileData = profileData;
    this.qr = qr;
    this.qrCardView = qrCardView;
    this.qrProfileText = qrProfileText;
    this.webView = webView;
    this.yes = yes;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * This overload has no parent, so the inflated root gets no layout params from a container and
   * is not attached to anything.
   */
  @NonNull
  public static ProfileFragmentKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileFragmentKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because LayoutInflater returns the parent, not the new
    // view, when it attaches. The view is added by hand below so that bind still receives the
    // layout's own root.
    View root = inflater.inflate(R.layout.profile_fragment_kotlin, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileFragmentKotlinBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one is reported by its resource name.
    int id;
    // Each step stores its id before the lookup, so after a break the variable holds exactly the
    // id that was not found. For example, if logo is absent, id holds the logo id and the lookups
    // after it never run.
    missingId: {
      id = R.id.centerPlaceHolder;
      View centerPlaceHolder = rootView.findViewById(id);
      if (centerPlaceHolder == null) {
        break missingId;
      }

      id = androidx.media.R.id.info;
      TextView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.logoutConfirmation;
      RelativeLayout logoutConfirmation = rootView.findViewById(id);
      if (logoutConfirmation == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.no;
      TextView no = rootView.findViewById(id);
      if (no == null) {
        break missingId;
      }

      id = R.id.profileData;
      FrameLayout profileData = rootView.findViewById(id);
      if (profileData == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.qr;
      ImageView qr = rootView.findViewById(id);
      if (qr == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.qrCardView;
      CardView qrCardView = rootView.findViewById(id);
      if (qrCardView == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.qrProfileText;
      TextView qrProfileText = rootView.findViewById(id);
      if (qrProfileText == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.webView;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.yes;
      TextView yes = rootView.findViewById(id);
      if (yes == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new ProfileFragmentKotlinBinding((RelativeLayout) rootView, centerPlaceHolder, info,
          logo, logoutConfirmation, no, profileData, qr, qrCardView, qrProfileText, webView, yes);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
