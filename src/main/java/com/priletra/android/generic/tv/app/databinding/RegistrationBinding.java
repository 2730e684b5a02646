/*
 * Binds the registration layout to typed final fields: a RelativeLayout root, fourteen children
 * found by id, and mainAuthLayout, which refers to the root itself. The inflate overloads inflate
 * the layout, add it to a parent only on request, and pass the root to bind. bind resolves the
 * children in declaration order and stops at the first one it cannot find, throwing with that id's
 * resource name. When all are present, it calls the private constructor, so every field of a
 * returned instance is non-null and never changes afterwards.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class RegistrationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView authTitle;

  @NonNull
  public final LinearLayout back;

  @NonNull
  public final View backSelectorLine;

  @NonNull
  public final TextView backText;

  @NonNull
  public final ImageView logo;

  /**
   * This field and rootView hold the same object, because bind sets it by casting the root rather
   * than by a lookup.
   */
  @NonNull
  public final RelativeLayout mainAuthLayout;

  @NonNull
  public final ImageView qr;

  @NonNull
  public final CardView qrCardView;

  @NonNull
  public final LinearLayout skip;

  @NonNull
  public final View skipSelectorLine;

  @NonNull
  public final TextView skipText;

  @NonNull
  public final TextView webAuthorisationLink;

  @NonNull
  public final TextView webAuthorisationLinkText0;

  @NonNull
  public final TextView webAuthorisationLinkText1;

  @NonNull
  public final ImageView wwwIcon;

  /**
   * The constructor is private, so instances come only from bind, which has already resolved and
   * checked each view it passes in.
   */
  private RegistrationBinding(@NonNull RelativeLayout rootView, @NonNull TextView authTitle,
      @NonNull LinearLayout back, @NonNull View backSelectorLine, @NonNull TextView backText,
      @NonNull ImageView logo, @NonNull RelativeLayout mainAuthLayout, @NonNull ImageView qr,
      @NonNull CardView qrCardView, @NonNull LinearLayout skip, @NonNull View skipSelectorLine,
      @NonNull TextView skipText, @NonNull TextView webAuthorisationLink,
      @NonNull TextView webAuthorisationLinkText0, @NonNull TextView webAuthorisationLinkText1,
      @NonNull ImageView wwwIcon) {
    this.rootView = rootView;
    this.authTitle = authTitle;
    this.back = back;
    this.backSelectorLine = backSelectorLine;
    this.backText = backText;
    this.logo = logo;
    this.mainAuthLayout = mainAuthLayout;
    this.qr = qr;
    this.qrCardView = qrCardView;
    this.skip = skip;
    this.skipSelectorLine = skipSelectorLine;
    this.skipText = skipText;
    this.webAuthorisationLink = webAuthorisationLink;
    this.webAuthorisationLinkText0 = webAuthorisationLinkText0;
    this.webAuthorisationLinkText1 = webAuthorisationLinkText1;
    this.wwwIcon = wwwIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, so it returns the layout root and not the
    // parent. Attaching is done by the addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one is reported by its resource name.
    int id;
    // id is assigned before each lookup, so after a break it names the failed view. For example,
    // if skip is missing, the views from authTitle through qrCardView were found and
    // skipSelectorLine onward are never searched.
    missingId: {
      id = com.priletra.android.silk.tv.go.R.id.authTitle;
      TextView authTitle = rootView.findViewById(id);
      if (authTitle == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.back;
      LinearLayout back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.backSelectorLine;
      View backSelectorLine = rootView.findViewById(id);
      if (backSelectorLine == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.backText;
      TextView backText = rootView.findViewById(id);
      if (backText == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      // mainAuthLayout has no lookup and no null check because it is the root itself. A root that
      // is not a RelativeLayout throws ClassCastException here, before qr is looked up.
      RelativeLayout mainAuthLayout = (RelativeLayout) rootView;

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

      id = com.priletra.android.silk.tv.go.R.id.skip;
      LinearLayout skip = rootView.findViewById(id);
      if (skip == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.skipSelectorLine;
      View skipSelectorLine = rootView.findViewById(id);
      if (skipSelectorLine == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.skipText;
      TextView skipText = rootView.findViewById(id);
      if (skipText == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.webAuthorisationLink;
      TextView webAuthorisationLink = rootView.findViewById(id);
      if (webAuthorisationLink == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.webAuthorisationLinkText0;
      TextView webAuthorisationLinkText0 = rootView.findViewById(id);
      if (webAuthorisationLinkText0 == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.webAuthorisationLinkText1;
      TextView webAuthorisationLinkText1 = rootView.findViewById(id);
      if (webAuthorisationLinkText1 == null) {
        break missingId;
      }

      id = R.id.wwwIcon;
      ImageView wwwIcon = rootView.findViewById(id);
      if (wwwIcon == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, and the same object is also passed as
      // mainAuthLayout, so both fields point to one view.
      return new RegistrationBinding((RelativeLayout) rootView, authTitle, back, backSelectorLine,
          backText, logo, mainAuthLayout, qr, qrCardView, skip, skipSelectorLine, skipText,
          webAuthorisationLink, webAuthorisationLinkText0, webAuthorisationLinkText1, wwwIcon);
    }
    // This point is reached only through a break, with id still set to the lookup that returned
    // null. The id is converted to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
