/*
 * Gives callers typed access to the views of an authorisation layout instead of repeated id
 * lookups. Both inflate overloads build the tree and end in bind, and bind can also be called
 * directly on a tree inflated elsewhere. bind looks up fifteen child views in a fixed order and
 * builds the object only when every one is found; otherwise it throws, naming the first absent id.
 * The instance holds no other state, and every field points into the tree returned by getRoot.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class ActivityAuthorisationSilkIdBinding implements ViewBinding {
  /**
   * Top of the bound tree. bind casts the view it receives to ConstraintLayout, so a layout with
   * any other root type fails with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView authorisationCardViewSilkId;

  @NonNull
  public final LinearLayout backBtn;

  @NonNull
  public final View backBtnSelectorLine;

  @NonNull
  public final TextView backBtnText;

  @NonNull
  public final TextView orTitle;

  @NonNull
  public final CardView qrCardViewSilkId;

  @NonNull
  public final ImageView qrSilkId;

  @NonNull
  public final TextView qrTitleSilkId;

  @NonNull
  public final ImageView silkGoLogo;

  @NonNull
  public final WebView silkIdWebView;

  @NonNull
  public final LinearLayout skipBtn;

  @NonNull
  public final View skipBtnSelectorLine;

  @NonNull
  public final TextView skipBtnText;

  @NonNull
  public final TextView webAuthLinkSilkId;

  @NonNull
  public final ImageView wwwIconAuth;

  /**
   * Private, so bind is the only caller, and bind has already null-checked every argument; the
   * constructor just stores the references.
   */
  private ActivityAuthorisationSilkIdBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView authorisationCardViewSilkId, @NonNull LinearLayout backBtn,
      @NonNull View backBtnSelectorLine, @NonNull TextView backBtnText, @NonNull TextView orTitle,
      @NonNull CardView qrCardViewSilkId, @NonNull ImageView qrSilkId,
      @NonNull TextView qrTitleSilkId, @NonNull ImageView silkGoLogo, @NonNull WebView silkIdWebView,
      @NonNull LinearLayout skipBtn, @NonNull View skipBtnSelectorLine,
      @NonNull TextView skipBtnText, @NonNull TextView webAuthLinkSilkId,
      @NonNull ImageView wwwIconAuth) {
    this.rootView = rootView;
    this.authorisationCardViewSilkId = authorisationCardViewSilkId;
    this.backBtn = backBtn;
    this.backBtnSelectorLine = backBtnSelectorLine;
    this.backBtnText = backBtnText;
    this.orTitle = orTitle;
    this.qrCardViewSilkId = qrCardViewSilkId;
    this.qrSilkId = qrSilkId;
    this.qrTitleSilkId = qrTitleSilkId;
    this.silkGoLogo = silkGoLogo;
    this.silkIdWebView = silkIdWebView;
    this.skipBtn = skipBtn;
    this.skipBtnSelectorLine = skipBtnSelectorLine;
    this.skipBtnText = skipBtnText;
    this.webAuthLinkSilkId = webAuthLinkSilkId;
    this.wwwIconAuth = wwwIconAuth;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no container layout parameters are applied and nothing is
   * attached.
   */
  @NonNull
  public static ActivityAuthorisationSilkIdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because the attach step
   * calls parent.addView directly.
   */
  @NonNull
  public static ActivityAuthorisationSilkIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching is requested. parent is still passed
    // so it can supply layout parameters, and inflate then returns the layout's own root rather
    // than parent, which is what bind needs.
    View root = inflater.inflate(R.layout.activity_authorisation_silk_id, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a ConstraintLayout containing all fifteen ids. findViewById
   * searches rootView and its descendants, so the views may sit at any depth.
   */
  @NonNull
  public static ActivityAuthorisationSilkIdBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Each failed check breaks out of this labelled block, which skips the return and falls
    // through to the throw with id still holding the view that was not found.
    missingId: {
      id = R.id.authorisationCardViewSilkId;
      CardView authorisationCardViewSilkId = rootView.findViewById(id);
      if (authorisationCardViewSilkId == null) {
        break missingId;
      }

      id = R.id.backBtn;
      LinearLayout backBtn = rootView.findViewById(id);
      if (backBtn == null) {
        break missingId;
      }

      // This id and the skip selector line's id come from a different package's R class than the
      // rest, but they are still looked up in the same rootView.
      id = com.priletra.android.silk.tv.go.R.id.backBtnSelectorLine;
      View backBtnSelectorLine = rootView.findViewById(id);
      if (backBtnSelectorLine == null) {
        break missingId;
      }

      id = R.id.backBtnText;
      TextView backBtnText = rootView.findViewById(id);
      if (backBtnText == null) {
        break missingId;
      }

      id = R.id.orTitle;
      TextView orTitle = rootView.findViewById(id);
      if (orTitle == null) {
        break missingId;
      }

      id = R.id.qrCardViewSilkId;
      CardView qrCardViewSilkId = rootView.findViewById(id);
      if (qrCardViewSilkId == null) {
        break missingId;
      }

      id = R.id.qrSilkId;
      ImageView qrSilkId = rootView.findViewById(id);
      if (qrSilkId == null) {
        break missingId;
      }

      id = R.id.qrTitleSilkId;
      TextView qrTitleSilkId = rootView.findViewById(id);
      if (qrTitleSilkId == null) {
        break missingId;
      }

      id = R.id.silkGoLogo;
      ImageView silkGoLogo = rootView.findViewById(id);
      if (silkGoLogo == null) {
        break missingId;
      }

      id = R.id.silkIdWebView;
      WebView silkIdWebView = rootView.findViewById(id);
      if (silkIdWebView == null) {
        break missingId;
      }

      id = R.id.skipBtn;
      LinearLayout skipBtn = rootView.findViewById(id);
      if (skipBtn == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.skipBtnSelectorLine;
      View skipBtnSelectorLine = rootView.findViewById(id);
      if (skipBtnSelectorLine == null) {
        break missingId;
      }

      id = R.id.skipBtnText;
      TextView skipBtnText = rootView.findViewById(id);
      if (skipBtnText == null) {
        break missingId;
      }

      id = R.id.webAuthLinkSilkId;
      TextView webAuthLinkSilkId = rootView.findViewById(id);
      if (webAuthLinkSilkId == null) {
        break missingId;
      }

      id = R.id.wwwIconAuth;
      ImageView wwwIconAuth = rootView.findViewById(id);
      if (wwwIconAuth == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded, so every argument meets the @NonNull
      // contract of its field.
      return new ActivityAuthorisationSilkIdBinding((ConstraintLayout) rootView,
          authorisationCardViewSilkId, backBtn, backBtnSelectorLine, backBtnText, orTitle,
          qrCardViewSilkId, qrSilkId, qrTitleSilkId, silkGoLogo, silkIdWebView, skipBtn,
          skipBtnSelectorLine, skipBtnText, webAuthLinkSilkId, wwwIconAuth);
    }
    // getResourceName turns the integer id into a package:type/entry string; for example, a
    // missing skip button gives a name ending in id/skipBtn. An id unknown to these resources
    // makes it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails at once instead of returning a partial binding, so no caller ever sees a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
