/*
 * Binds the upsell_dialog_kotlin layout: a RelativeLayout root with eight required children. These
 * are three LinearLayouts (action, okAction, upsellAction), four TextViews (actionText, info, ok,
 * upsellActionText) and a plain View, centerPlaceHolder. An instance always comes from bind,
 * whether the caller inflates via the two inflate overloads or supplies an existing tree. The
 * references stay fixed for the life of the binding.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class UpsellDialogKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout action;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final View centerPlaceHolder;

  @NonNull
  public final TextView info;

  /**
   * ok is a TextView here, unlike the Button of the same name in the pair request dialog binding,
   * so code sharing this id across layouts must not assume one widget type.
   */
  @NonNull
  public final TextView ok;

  @NonNull
  public final LinearLayout okAction;

  @NonNull
  public final LinearLayout upsellAction;

  @NonNull
  public final TextView upsellActionText;

  private UpsellDialogKotlinBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout action,
      @NonNull TextView actionText, @NonNull View centerPlaceHolder, @NonNull TextView info,
      @NonNull TextView ok, @NonNull LinearLayout okAction, @NonNull LinearLayout upsellAction,
      @NonNull TextView upsellActionText) {
    this.rootView = rootView;
    this.action = action;
    this.actionText = actionText;
    this.centerPlaceHolder = centerPlaceHolder;
    this.info = info;
    this.ok = ok;
    this.okAction = okAction;
    this.upsellAction = upsellAction;
    this.upsellActionText = upsellActionText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpsellDialogKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpsellDialogKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so parent only supplies layout params; the explicit addView below
    // attaches when asked and needs a non-null parent in that case.
    View root = inflater.inflate(R.layout.upsell_dialog_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpsellDialogKotlinBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out with id set to the failing constant. getResourceName
    // below then turns, for example, a missing upsellActionText into a message ending with that
    // entry's full resource name.
    missingId: {
      id = com.priletra.android.silk.tv.go.R.id.action;
      LinearLayout action = rootView.findViewById(id);
      if (action == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.actionText;
      TextView actionText = rootView.findViewById(id);
      if (actionText == null) {
        break missingId;
      }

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

      id = com.priletra.android.silk.tv.go.R.id.ok;
      TextView ok = rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.okAction;
      LinearLayout okAction = rootView.findViewById(id);
      if (okAction == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.upsellAction;
      LinearLayout upsellAction = rootView.findViewById(id);
      if (upsellAction == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.upsellActionText;
      TextView upsellActionText = rootView.findViewById(id);
      if (upsellActionText == null) {
        break missingId;
      }

      return new UpsellDialogKotlinBinding((RelativeLayout) rootView, action, actionText,
          centerPlaceHolder, info, ok, okAction, upsellAction, upsellActionText);
    }
    // getResourceName throws Resources.NotFoundException if the id has no resource entry, in which
    // case that exception replaces the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
