/*
 * Binds the user_status layout, a RelativeLayout root that doubles as the userStatus field, with
 * two Buttons, an icon ImageView and a message TextView inside it. Both inflate overloads finish
 * in bind, which resolves the four children by id. It constructs the holder only if each child is
 * found, so every public field is non-null afterwards.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class UserStatusBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final Button closeUserStatusMessage;

  @NonNull
  public final ImageView icon;

  /**
   * Refers to the same object as the private rootView, so getRoot() and userStatus are
   * interchangeable.
   */
  @NonNull
  public final RelativeLayout userStatus;

  @NonNull
  public final TextView userStatusMessage;

  private UserStatusBinding(@NonNull RelativeLayout rootView, @NonNull Button actionButton,
      @NonNull Button closeUserStatusMessage, @NonNull ImageView icon,
      @NonNull RelativeLayout userStatus, @NonNull TextView userStatusMessage) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.closeUserStatusMessage = closeUserStatusMessage;
    this.icon = icon;
    this.userStatus = userStatus;
    this.userStatusMessage = userStatusMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses attachToRoot false; attaching is done only by the explicit addView when
    // requested.
    View root = inflater.inflate(R.layout.user_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserStatusBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The first missing view among actionButton, closeUserStatusMessage, icon and
      // userStatusMessage, in that order, is the one named in the exception.
      id = R.id.actionButton;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.closeUserStatusMessage;
      Button closeUserStatusMessage = rootView.findViewById(id);
      if (closeUserStatusMessage == null) {
        break missingId;
      }

      id = androidx.media.R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      // The root view itself is the userStatus layout.
      RelativeLayout userStatus = (RelativeLayout) rootView;

      id = R.id.userStatusMessage;
      TextView userStatusMessage = rootView.findViewById(id);
      if (userStatusMessage == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as userStatus. The same cast already produced
      // userStatus, so a root that is not a RelativeLayout fails before this line.
      return new UserStatusBinding((RelativeLayout) rootView, actionButton, closeUserStatusMessage,
          icon, userStatus, userStatusMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
