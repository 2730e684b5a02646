/*
 * Binds the dbm_message layout: a RelativeLayout root with an accent view, an image, a title and
 * message, an input field and four buttons. inflate produces the root detached, adds it to parent
 * on request, and passes it to bind. bind looks up each view in field order and throws a
 * NullPointerException naming the first one absent.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class DbmMessageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View accent;

  @NonNull
  public final Button cancel;

  @NonNull
  public final AppCompatImageView imageView2;

  @NonNull
  public final EditText input;

  @NonNull
  public final TextView message;

  /**
   * This is taken as the root by a cast, so it is the same object as rootView.
   */
  @NonNull
  public final RelativeLayout messageML;

  @NonNull
  public final Button no;

  @NonNull
  public final Button ok;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button yes;

  private DbmMessageBinding(@NonNull RelativeLayout rootView, @NonNull View accent,
      @NonNull Button cancel, @NonNull AppCompatImageView imageView2, @NonNull EditText input,
      @NonNull TextView message, @NonNull RelativeLayout messageML, @NonNull Button no,
      @NonNull Button ok, @NonNull TextView title, @NonNull Button yes) {
    this.rootView = rootView;
    this.accent = accent;
    this.cancel = cancel;
    this.imageView2 = imageView2;
    this.input = input;
    this.message = message;
    this.messageML = messageML;
    this.no = no;
    this.ok = ok;
    this.title = title;
    this.yes = yes;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DbmMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach. The caller must place getRoot() into a
    // view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DbmMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned View is the message root. Passing true would return
    // parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.dbm_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DbmMessageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go in field order, and a break leaves id at the view that failed. For example, with
    // accent and cancel found but imageView2 absent, the exception names imageView2's id and no
    // later view is checked.
    missingId: {
      // Ids here mix the app's R class, com.priletra.android.silk.tv.go.R and androidx.media.R. Each
      // constant must resolve to an id that exists in dbm_message.
      id = R.id.accent;
      View accent = rootView.findViewById(id);
      if (accent == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.cancel;
      Button cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.imageView2;
      AppCompatImageView imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = rootView.findViewById(id);
      if (input == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      // This cast needs no lookup. If the root is not a RelativeLayout, it throws
      // ClassCastException here, before no and the later buttons are checked.
      RelativeLayout messageML = (RelativeLayout) rootView;

      id = com.priletra.android.silk.tv.go.R.id.no;
      Button no = rootView.findViewById(id);
      if (no == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.ok;
      Button ok = rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      id = androidx.media.R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.yes;
      Button yes = rootView.findViewById(id);
      if (yes == null) {
        break missingId;
      }

      return new DbmMessageBinding((RelativeLayout) rootView, accent, cancel, imageView2, input,
          message, messageML, no, ok, title, yes);
    }
    // getResourceName turns the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
