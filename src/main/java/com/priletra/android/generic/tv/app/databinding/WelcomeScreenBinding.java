/*
 * Holds typed references to the views of the welcome_screen layout, so callers avoid repeated
 * findViewById lookups. Each inflate overload builds the view tree from R.layout.welcome_screen
 * and hands the root to bind. bind looks up every child by id, stops at the first one that is
 * absent, and passes them all to the private constructor. bind can also be called directly on a
 * tree inflated elsewhere, as long as its root is a RelativeLayout. All references are final, so a
 * binding stays tied to the one tree it was built from.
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
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class WelcomeScreenBinding implements ViewBinding {
  /**
   * Root of the inflated tree; it is kept private and returned through getRoot, so the ViewBinding
   * contract yields the concrete RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView en;

  @NonNull
  public final TextView ge;

  @NonNull
  public final LinearLayout guest;

  @NonNull
  public final LinearLayout lang1;

  @NonNull
  public final LinearLayout lang2;

  @NonNull
  public final LinearLayout langLayout;

  @NonNull
  public final LinearLayout login;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout register;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView text4;

  @NonNull
  public final TextView text5;

  @NonNull
  public final TextView text6;

  @NonNull
  public final TextView welcomeTex;

  /**
   * Private, so every instance comes through bind, which has already checked that none of these
   * views is null.
   */
  private WelcomeScreenBinding(@NonNull RelativeLayout rootView, @NonNull TextView en,
      @NonNull TextView ge, @NonNull LinearLayout guest, @NonNull LinearLayout lang1,
      @NonNull LinearLayout lang2, @NonNull LinearLayout langLayout, @NonNull LinearLayout login,
      @NonNull ImageView logo, @NonNull LinearLayout register, @NonNull TextView text1,
      @NonNull TextView text2, @NonNull TextView text3, @NonNull TextView text4,
      @NonNull TextView text5, @NonNull TextView text6, @NonNull TextView welcomeTex) {
    this.rootView = rootView;
    this.en = en;
    this.ge = ge;
    this.guest = guest;
    this.lang1 = lang1;
    this.lang2 = lang2;
    this.langLayout = langLayout;
    this.login = login;
    this.logo = logo;
    this.register = register;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
    this.text4 = text4;
    this.text5 = text5;
    this.text6 = text6;
    this.welcomeTex = welcomeTex;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout parameters by a
    // container; the caller adds it itself, for example through setContentView(binding.getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout parameters are generated for that container, but
    // attaching is done separately below; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.welcome_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeScreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path, with id still
    // holding the id that was not found, instead of nesting the checks; lookups run in a fixed
    // order, so only the first missing view is reported.
    missingId: {
      id = R.id.en;
      TextView en = rootView.findViewById(R.id.en);
      if (en == null) {
        break missingId;
      }

      id = R.id.ge;
      TextView ge = rootView.findViewById(R.id.ge);
      if (ge == null) {
        break missingId;
      }

      id = R.id.guest;
      LinearLayout guest = rootView.findViewById(R.id.guest);
      if (guest == null) {
        break missingId;
      }

      id = R.id.lang1;
      LinearLayout lang1 = rootView.findViewById(R.id.lang1);
      if (lang1 == null) {
        break missingId;
      }

      id = R.id.lang2;
      LinearLayout lang2 = rootView.findViewById(R.id.lang2);
      if (lang2 == null) {
        break missingId;
      }

      id = R.id.langLayout;
      LinearLayout langLayout = rootView.findViewById(R.id.langLayout);
      if (langLayout == null) {
        break missingId;
      }

      id = R.id.login;
      LinearLayout login = rootView.findViewById(R.id.login);
      if (login == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(R.id.logo);
      if (logo == null) {
        break missingId;
      }

      id = R.id.register;
      LinearLayout register = rootView.findViewById(R.id.register);
      if (register == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = rootView.findViewById(R.id.text1);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = rootView.findViewById(R.id.text2);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text3;
      TextView text3 = rootView.findViewById(R.id.text3);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.text4;
      TextView text4 = rootView.findViewById(R.id.text4);
      if (text4 == null) {
        break missingId;
      }

      id = R.id.text5;
      TextView text5 = rootView.findViewById(R.id.text5);
      if (text5 == null) {
        break missingId;
      }

      id = R.id.text6;
      TextView text6 = rootView.findViewById(R.id.text6);
      if (text6 == null) {
        break missingId;
      }

      id = R.id.welcomeTex;
      TextView welcomeTex = rootView.findViewById(R.id.welcomeTex);
      if (welcomeTex == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the cast throws ClassCastException if the
      // given root is not a RelativeLayout.
      return new WelcomeScreenBinding((RelativeLayout) rootView, en, ge, guest, lang1, lang2,
          langLayout, login, logo, register, text1, text2, text3, text4, text5, text6, welcomeTex);
    }
    // getResourceName turns the numeric id into its full name in package:type/entry form, so the
    // message names the missing view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
