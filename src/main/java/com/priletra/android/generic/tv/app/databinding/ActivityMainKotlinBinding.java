/*
 * Gives typed access to the views of a main layout whose root is a RelativeLayout holding
 * thirty-four required child views. The inflate overloads build the tree and always hand it to
 * bind, and bind can also take a tree inflated elsewhere. bind resolves each id in field order,
 * mixing ids from the app's R class and from a second package's R class, and constructs the object
 * only once every view is present. Nine menu entries each have a LinearLayout ending in MenuItem
 * plus Icon and Text views, and each view gets its own field.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class ActivityMainKotlinBinding implements ViewBinding {
  /**
   * Root of the tree. It must be a RelativeLayout, because bind casts its argument to that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Like search, favContainer and homeMenuContainer, this LinearLayout is a separate field from
   * its matching MenuItem entry, and bind requires both to exist.
   */
  @NonNull
  public final LinearLayout amediateka;

  @NonNull
  public final LinearLayout amediatekaMenuItem;

  @NonNull
  public final ImageView amediatekaMenuItemIcon;

  @NonNull
  public final ImageView amediatekaMenuItemText;

  @NonNull
  public final LinearLayout bottom;

  /**
   * The only FrameLayout in the binding. Like every field it is a fixed reference, so removing or
   * replacing this view in the tree later does not update the field.
   */
  @NonNull
  public final FrameLayout contentFragment;

  @NonNull
  public final LinearLayout favContainer;

  @NonNull
  public final LinearLayout favoriteMenuItem;

  @NonNull
  public final ImageView favoriteMenuItemIcon;

  @NonNull
  public final TextView favoriteMenuItemText;

  @NonNull
  public final LinearLayout homeMenuContainer;

  @NonNull
  public final LinearLayout homeMenuItem;

  @NonNull
  public final ImageView homeMenuItemIcon;

  @NonNull
  public final TextView homeMenuItemText;

  /**
   * The only ConstraintLayout field; its id comes from the second package's R class, like the menu
   * item ids.
   */
  @NonNull
  public final ConstraintLayout menu;

  @NonNull
  public final LinearLayout profileMenuItem;

  @NonNull
  public final ImageView profileMenuItemIcon;

  @NonNull
  public final TextView profileMenuItemText;

  @NonNull
  public final LinearLayout search;

  @NonNull
  public final LinearLayout searchMenuItem;

  @NonNull
  public final ImageView searchMenuItemIcon;

  @NonNull
  public final TextView searchMenuItemText;

  @NonNull
  public final LinearLayout settingsMenuItem;

  @NonNull
  public final ImageView settingsMenuItemIcon;

  @NonNull
  public final TextView settingsMenuItemText;

  @NonNull
  public final LinearLayout silkCastMenuItem;

  @NonNull
  public final ImageView silkCastMenuItemIcon;

  @NonNull
  public final TextView silkCastMenuItemText;

  @NonNull
  public final LinearLayout tvMenuItem;

  @NonNull
  public final ImageView tvMenuItemIcon;

  @NonNull
  public final TextView tvMenuItemText;

  @NonNull
  public final LinearLayout videotekaMenuItem;

  @NonNull
  public final ImageView videotekaMenuItemIcon;

  @NonNull
  public final TextView videotekaMenuItemText;

  /**
   * Private, so bind is the only caller and has already checked every argument; the constructor
   * just stores the thirty-five references, root included.
   */
  private ActivityMainKotlinBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout amediateka, @NonNull LinearLayout amediatekaMenuItem,
      @NonNull ImageView amediatekaMenuItemIcon, @NonNull ImageView amediatekaMenuItemText,
      @NonNull LinearLayout bottom, @NonNull FrameLayout contentFragment,
      @NonNull LinearLayout favContainer, @NonNull LinearLayout favoriteMenuItem,
      @NonNull ImageView favoriteMenuItemIcon, @NonNull TextView favoriteMenuItemText,
      @NonNull LinearLayout homeMenuContainer, @NonNull LinearLayout homeMenuItem,
      @NonNull ImageView homeMenuItemIcon, @NonNull TextView homeMenuItemText,
      @NonNull ConstraintLayout menu, @NonNull LinearLayout profileMenuItem,
      @NonNull ImageView profileMenuItemIcon, @NonNull TextView profileMenuItemText,
      @NonNull LinearLayout search, @NonNull LinearLayout searchMenuItem,
      @NonNull ImageView searchMenuItemIcon, @NonNull TextView searchMenuItemText,
      @NonNull LinearLayout settingsMenuItem, @NonNull ImageView settingsMenuItemIcon,
      @NonNull TextView settingsMenuItemText, @NonNull LinearLayout silkCastMenuItem,
      @NonNull ImageView silkCastMenuItemIcon, @NonNull TextView silkCastMenuItemText,
      @NonNull LinearLayout tvMenuItem, @NonNull ImageView tvMenuItemIcon,
      @NonNull TextView tvMenuItemText, @NonNull LinearLayout videotekaMenuItem,
      @NonNull ImageView videotekaMenuItemIcon, @NonNull TextView videotekaMenuItemText) {
    this.rootView = rootView;
    this.amediateka = amediateka;
    this.amediatekaMenuItem = amediatekaMenuItem;
    this.amediatekaMenuItemIcon = amediatekaMenuItemIcon;
    this.amediatekaMenuItemText = amediatekaMenuItemText;
    this.bottom = bottom;
    this.contentFragment = contentFragment;
    this.favContainer = favContainer;
    this.favoriteMenuItem = favoriteMenuItem;
    this.favoriteMenuItemIcon = favoriteMenuItemIcon;
    this.favoriteMenuItemText = favoriteMenuItemText;
    this.homeMenuContainer = homeMenuContainer;
    this.homeMenuItem = homeMenuItem;
    this.homeMenuItemIcon = homeMenuItemIcon;
    this.homeMenuItemText = homeMenuItemText;
    this.menu = menu;
    this.profileMenuItem = profileMenuItem;
    this.profileMenuItemIcon = profileMenuItemIcon;
    this.profileMenuItemText = profileMenuItemText;
    this.search = search;
    this.searchMenuItem = searchMenuItem;
    this.searchMenuItemIcon = searchMenuItemIcon;
    this.searchMenuItemText = searchMenuItemText;
    this.settingsMenuItem = settingsMenuItem;
    this.settingsMenuItemIcon = settingsMenuItemIcon;
    this.settingsMenuItemText = settingsMenuItemText;
    this.silkCastMenuItem = silkCastMenuItem;
    this.silkCastMenuItemIcon = silkCastMenuItemIcon;
    this.silkCastMenuItemText = silkCastMenuItemText;
    this.tvMenuItem = tvMenuItem;
    this.tvMenuItemIcon = tvMenuItemIcon;
    this.tvMenuItemText = tvMenuItemText;
    this.videotekaMenuItem = videotekaMenuItem;
    this.videotekaMenuItemIcon = videotekaMenuItemIcon;
    this.videotekaMenuItemText = videotekaMenuItemText;
  }

  /**
   * Returns the view bind received, typed as RelativeLayout so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no container layout parameters are applied and nothing is
   * attached.
   */
  @NonNull
  public static ActivityMainKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, since the attach step
   * calls parent.addView on it.
   */
  @NonNull
  public static ActivityMainKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than parent, while parent
    // still supplies layout parameters; attaching, when requested, happens on the next lines.
    View root = inflater.inflate(R.layout.activity_main_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs the thirty-four lookups in field order and stops at the first failure, so later ids are
   * never searched once an earlier view is missing.
   */
  @NonNull
  public static ActivityMainKotlinBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A break from any check leaves this block, skips the return, and reaches the throw with id
    // still set to the view that was not found.
    missingId: {
      // Ids come from two R classes. These first three use the second package's R, the next three
      // use the app's own R, and every id after contentFragment returns to the second package.
      id = com.priletra.android.silk.tv.go.R.id.amediateka;
      LinearLayout amediateka = rootView.findViewById(id);
      if (amediateka == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.amediatekaMenuItem;
      LinearLayout amediatekaMenuItem = rootView.findViewById(id);
      if (amediatekaMenuItem == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.amediatekaMenuItemIcon;
      ImageView amediatekaMenuItemIcon = rootView.findViewById(id);
      if (amediatekaMenuItemIcon == null) {
        break missingId;
      }

      // The local variable and the field are both ImageView, so the view found for this id must be
      // an ImageView or a subclass; any other type fails with ClassCastException at this
      // assignment.
      id = R.id.amediatekaMenuItemText;
      ImageView amediatekaMenuItemText = rootView.findViewById(id);
      if (amediatekaMenuItemText == null) {
        break missingId;
      }

      id = R.id.bottom;
      LinearLayout bottom = rootView.findViewById(id);
      if (bottom == null) {
        break missingId;
      }

      // Worked example: if the layout lacks this FrameLayout but has the five views before it, the
      // break leaves id equal to this resource and the message ends in id/contentFragment.
      id = R.id.contentFragment;
      FrameLayout contentFragment = rootView.findViewById(id);
      if (contentFragment == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.favContainer;
      LinearLayout favContainer = rootView.findViewById(id);
      if (favContainer == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.favoriteMenuItem;
      LinearLayout favoriteMenuItem = rootView.findViewById(id);
      if (favoriteMenuItem == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.favoriteMenuItemIcon;
      ImageView favoriteMenuItemIcon = rootView.findViewById(id);
      if (favoriteMenuItemIcon == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.favoriteMenuItemText;
      TextView favoriteMenuItemText = rootView.findViewById(id);
      if (favoriteMenuItemText == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.homeMenuContainer;
      LinearLayout homeMenuContainer = rootView.findViewById(id);
      if (homeMenuContainer == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.homeMenuItem;
      LinearLayout homeMenuItem = rootView.findViewById(id);
      if (homeMenuItem == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.homeMenuItemIcon;
      ImageView homeMenuItemIcon = rootView.findViewById(id);
      if (homeMenuItemIcon == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.homeMenuItemText;
      TextView homeMenuItemText = rootView.findViewById(id);
      if (homeMenuItemText == null) {
        break missingId;
      }

      // Searched from rootView like every other id, so it does not matter whether the views after
      // this one are nested inside menu or elsewhere in the tree.
      id = com.priletra.android.silk.tv.go.R.id.menu;
      ConstraintLayout menu = rootView.findViewById(id);
      if (menu == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.profileMenuItem;
      LinearLayout profileMenuItem = rootView.findViewById(id);
      if (profileMenuItem == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.profileMenuItemIcon;
      ImageView profileMenuItemIcon = rootView.findViewById(id);
      if (profileMenuItemIcon == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.profileMenuItemText;
      TextView profileMenuItemText = rootView.findViewById(id);
      if (profileMenuItemText == null) {
        break missingId;
      }

      // If two views in the tree share an id, findViewById returns only one of them and the other
      // is never bound.
      id = com.priletra.android.silk.tv.go.R.id.search;
      LinearLayout search = rootView.findViewById(id);
      if (search == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.searchMenuItem;
      LinearLayout searchMenuItem = rootView.findViewById(id);
      if (searchMenuItem == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.searchMenuItemIcon;
      ImageView searchMenuItemIcon = rootView.findViewById(id);
      if (searchMenuItemIcon == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.searchMenuItemText;
      TextView searchMenuItemText = rootView.findViewById(id);
      if (searchMenuItemText == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.settingsMenuItem;
      LinearLayout settingsMenuItem = rootView.findViewById(id);
      if (settingsMenuItem == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.settingsMenuItemIcon;
      ImageView settingsMenuItemIcon = rootView.findViewById(id);
      if (settingsMenuItemIcon == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.settingsMenuItemText;
      TextView settingsMenuItemText = rootView.findViewById(id);
      if (settingsMenuItemText == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.silkCastMenuItem;
      LinearLayout silkCastMenuItem = rootView.findViewById(id);
      if (silkCastMenuItem == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.silkCastMenuItemIcon;
      ImageView silkCastMenuItemIcon = rootView.findViewById(id);
      if (silkCastMenuItemIcon == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.silkCastMenuItemText;
      TextView silkCastMenuItemText = rootView.findViewById(id);
      if (silkCastMenuItemText == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.tvMenuItem;
      LinearLayout tvMenuItem = rootView.findViewById(id);
      if (tvMenuItem == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.tvMenuItemIcon;
      ImageView tvMenuItemIcon = rootView.findViewById(id);
      if (tvMenuItemIcon == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.tvMenuItemText;
      TextView tvMenuItemText = rootView.findViewById(id);
      if (tvMenuItemText == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.videotekaMenuItem;
      LinearLayout videotekaMenuItem = rootView.findViewById(id);
      if (videotekaMenuItem == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.videotekaMenuItemIcon;
      ImageView videotekaMenuItemIcon = rootView.findViewById(id);
      if (videotekaMenuItemIcon == null) {
        break missingId;
      }

      // Last check. When only this view is absent, all thirty-three earlier lookups have already
      // run before the failure is reported.
      id = com.priletra.android.silk.tv.go.R.id.videotekaMenuItemText;
      TextView videotekaMenuItemText = rootView.findViewById(id);
      if (videotekaMenuItemText == null) {
        break missingId;
      }

      // The RelativeLayout cast happens here, after every null check. A tree that has all ids but
      // the wrong root type therefore fails with ClassCastException at this point, not with the
      // missing-view message.
      return new ActivityMainKotlinBinding((RelativeLayout) rootView, amediateka,
          amediatekaMenuItem, amediatekaMenuItemIcon, amediatekaMenuItemText, bottom,
          contentFragment, favContainer, favoriteMenuItem, favoriteMenuItemIcon,
          favoriteMenuItemText, homeMenuContainer, homeMenuItem, homeMenuItemIcon,
          homeMenuItemText, menu, profileMenuItem, profileMenuItemIcon, profileMenuItemText, search,
          searchMenuItem, searchMenuItemIcon, searchMenuItemText, settingsMenuItem,
          settingsMenuItemIcon, settingsMenuItemText, silkCastMenuItem, silkCastMenuItemIcon,
          silkCastMenuItemText, tvMenuItem, tvMenuItemIcon, tvMenuItemText, videotekaMenuItem,
          videotekaMenuItemIcon, videotekaMenuItemText);
    }
    // getResourceName gives a package:type/entry string for the last id tried; for example, a
    // missing bottom view produces a name ending in id/bottom. It throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a partial binding, so every field of a returned instance is
    // non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
