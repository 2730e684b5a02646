/*
 * Binds the authorisation layout's identified views to public final fields along the same
 * inflate-then-bind path: either inflate method builds the tree from R.layout.authorisation and
 * passes its root to bind. bind checks each required child in a fixed order and builds the binding
 * only when all are present; otherwise it throws a NullPointerException naming the first missing
 * ID. mainAuthLayout is the one field not found by lookup, so getRoot() and mainAuthLayout return
 * the same RelativeLayout.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
 * Binding of the authorisation layout. It holds all the Views of
 * the XML layout that have an ID.
 */
public final class AuthorisationBinding implements ViewBinding {
  /**
   * Set from the same cast reference that bind passes for mainAuthLayout, so changes made through
   * either field affect one view.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is non-null on any constructed instance, because the private constructor is
   * reached only after bind's null checks.
   */
  @NonNull
  public final TextView authTitle;

  @NonNull
  public final CardView authorisationCardView;

  @NonNull
  public final LinearLayout back;

  /**
   * A plain View: bind fetches it without a cast, so an element of any view class with this ID
   * satisfies the lookup.
   */
  @NonNull
  public final View backSelectorLine;

  @NonNull
  public final TextView backText;

  @NonNull
  public final TextView error;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout mainAuthLayout;

  @NonNull
  public final TextView nextText;

  /**
   * Cast to EditText during bind, so the layout element with this ID must be an EditText or a
   * subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final EditText password;

  @NonNull
  public final ImageView passwordIcon;

  @NonNull
  public final TextView passwordRecoveryText;

  @NonNull
  public final ImageView passwordVisibility;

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
  public final ImageView userIcon;

  @NonNull
  public final EditText username;

  @NonNull
  public final TextView webAuthorisationLink;

  /**
   * Private constructor that only stores references; all validation happens in bind before it is
   * called.
   */
  private AuthorisationBinding(@NonNull RelativeLayout rootView, @NonNull TextView authTitle,
      @NonNull CardView authorisationCardView, @NonNull LinearLayout back,
      @NonNull View backSelectorLine, @NonNull TextView backText, @NonNull TextView error,
      @NonNull ImageView logo, @NonNull RelativeLayout mainAuthLayout, @NonNull TextView nextText,
      @NonNull EditText password, @NonNull ImageView passwordIcon,
      @NonNull TextView passwordRecoveryText, @NonNull ImageView passwordVisibility,
      @NonNull ImageView qr, @NonNull CardView qrCardView, @NonNull LinearLayout skip,
      @NonNull View skipSelectorLine, @NonNull TextView skipText, @NonNull ImageView userIcon,
      @NonNull EditText username, @NonNull TextView webAuthorisationLink) {
    this.rootView = rootView;
    this.authTitle = authTitle;
    this.authorisationCardView = authorisationCardView;
    this.back = back;
    this.backSelectorLine = backSelectorLine;
    this.backText = backText;
    this.error = error;
    this.logo = logo;
    this.mainAuthLayout = mainAuthLayout;
    this.nextText = nextText;
    this.password = password;
    this.passwordIcon = passwordIcon;
    this.passwordRecoveryText = passwordRecoveryText;
    this.passwordVisibility = passwordVisibility;
    this.qr = qr;
    this.qrCardView = qrCardView;
    this.skip = skip;
    this.skipSelectorLine = skipSelectorLine;
    this.skipText = skipText;
    this.userIcon = userIcon;
    this.username = username;
    this.webAuthorisationLink = webAuthorisationLink;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthorisationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  /**
   * A null parent with attachToParent true fails at parent.addView with a NullPointerException.
   */
  @NonNull
  public static AuthorisationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout root itself; attaching, when asked
    // for, is done by the explicit addView below.
    View root = inflater.inflate(R.layout.authorisation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthorisationBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // id is updated before each lookup so that a break leaves it naming the failed view; e.g. if
      // authTitle through error are found but logo is null, the thrown message carries logo's
      // resource name.
      id = R.id.authTitle;
      TextView authTitle = (TextView) rootView.findViewById(id);
      if (authTitle == null) {
        break missingId;
      }

      id = R.id.authorisationCardView;
      CardView authorisationCardView = (CardView) rootView.findViewById(id);
      if (authorisationCardView == null) {
        break missingId;
      }

      id = R.id.back;
      LinearLayout back = (LinearLayout) rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.backSelectorLine;
      View backSelectorLine = rootView.findViewById(id);
      if (backSelectorLine == null) {
        break missingId;
      }

      id = R.id.backText;
      TextView backText = (TextView) rootView.findViewById(id);
      if (backText == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = (TextView) rootView.findViewById(id);
      if (error == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = (ImageView) rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      // The root view itself is the mainAuthLayout.
      RelativeLayout mainAuthLayout = (RelativeLayout) rootView;

      id = R.id.nextText;
      TextView nextText = (TextView) rootView.findViewById(id);
      if (nextText == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = (EditText) rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.passwordIcon;
      ImageView passwordIcon = (ImageView) rootView.findViewById(id);
      if (passwordIcon == null) {
        break missingId;
      }

      id = R.id.passwordRecoveryText;
      TextView passwordRecoveryText = (TextView) rootView.findViewById(id);
      if (passwordRecoveryText == null) {
        break missingId;
      }

      id = R.id.passwordVisibility;
      ImageView passwordVisibility = (ImageView) rootView.findViewById(id);
      if (passwordVisibility == null) {
        break missingId;
      }

      id = R.id.qr;
      ImageView qr = (ImageView) rootView.findViewById(id);
      if (qr == null) {
        break missingId;
      }

      id = R.id.qrCardView;
      CardView qrCardView = (CardView) rootView.findViewById(id);
      if (qrCardView == null) {
        break missingId;
      }

      id = R.id.skip;
      LinearLayout skip = (LinearLayout) rootView.findViewById(id);
      if (skip == null) {
        break missingId;
      }

      id = R.id.skipSelectorLine;
      View skipSelectorLine = rootView.findViewById(id);
      if (skipSelectorLine == null) {
        break missingId;
      }

      id = R.id.skipText;
      TextView skipText = (TextView) rootView.findViewById(id);
      if (skipText == null) {
        break missingId;
      }

      id = R.id.userIcon;
      ImageView userIcon = (ImageView) rootView.findViewById(id);
      if (userIcon == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = (EditText) rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      id = R.id.webAuthorisationLink;
      TextView webAuthorisationLink = (TextView) rootView.findViewById(id);
      if (webAuthorisationLink == null) {
        break missingId;
      }

      // mainAuthLayout goes in twice, as the root and as its own field; a root that is not a
      // RelativeLayout has already failed at its cast, which runs after the logo lookup and before
      // the nextText one.
      return new AuthorisationBinding(mainAuthLayout, authTitle, authorisationCardView,
          back, backSelectorLine, backText, error, logo, mainAuthLayout, nextText, password,
          passwordIcon, passwordRecoveryText, passwordVisibility, qr, qrCardView, skip,
          skipSelectorLine, skipText, userIcon, username, webAuthorisationLink);
    }
    // Resolves the ID left by the last failed lookup to its package:type/entry name and appends it
    // to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
