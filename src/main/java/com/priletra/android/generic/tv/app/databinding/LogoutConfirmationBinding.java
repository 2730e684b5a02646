/*
 * Binds the logout_confirmation layout, a RelativeLayout holding a plain placeholder View and
 * three TextViews: info, no and yes. The inflate overloads build the tree and call bind. bind
 * looks each view up once in a fixed order, keeps them in final fields and throws on the first one
 * missing.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class LogoutConfirmationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed only as View, so callers get no TextView or layout-specific methods on it without
   * casting.
   */
  @NonNull
  public final View centerPlaceHolder;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView no;

  @NonNull
  public final TextView yes;

  private LogoutConfirmationBinding(@NonNull RelativeLayout rootView,
      @NonNull View centerPlaceHolder, @NonNull TextView info, @NonNull TextView no,
      @NonNull TextView yes) {
    this.rootView = rootView;
    this.centerPlaceHolder = centerPlaceHolder;
    this.info = info;
    this.no = no;
    this.yes = yes;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoutConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogoutConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root. If attachToParent is
    // true, the root is added below, and a null parent then fails at addView.
    View root = inflater.inflate(R.layout.logout_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogoutConfirmationBinding bind(@NonNull View rootView) {
    int id;
    // The order is centerPlaceHolder, info, no, yes. id always holds the ID of the lookup in
    // progress, and that is what the error path reports.
    missingId: {
      id = R.id.centerPlaceHolder;
      View centerPlaceHolder = rootView.findViewById(id);
      if (centerPlaceHolder == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = R.id.no;
      TextView no = rootView.findViewById(id);
      if (no == null) {
        break missingId;
      }

      id = R.id.yes;
      TextView yes = rootView.findViewById(id);
      if (yes == null) {
        break missingId;
      }

      return new LogoutConfirmationBinding((RelativeLayout) rootView, centerPlaceHolder, info, no,
          yes);
    }
    // Reached only by break. For example, a layout without the no view reports R.id.no, and yes is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
