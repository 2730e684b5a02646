/*
 * Wraps one inflated settings_fragment_kotlin layout and exposes its child views as typed,
 * non-null public fields, so callers need no lookups of their own. Each inflate overload inflates
 * the layout and hands the root to bind. bind resolves every required child by ID and only then
 * calls the private constructor, so a binding never exists with a view missing. The instance only
 * holds references and keeps no other state.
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

/**
 * The constructor is private, so instances come only from bind, either directly or through
 * inflate.
 */
public final class SettingsFragmentKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public view field is final and set once, so it keeps pointing at the view found at bind
   * time even if the hierarchy changes later.
   */
  @NonNull
  public final LinearLayout amediateka;

  @NonNull
  public final View amediatekaDivider;

  @NonNull
  public final TextView amediatekaText;

  @NonNull
  public final LinearLayout clearAllHistory;

  @NonNull
  public final TextView clearAllHistoryText;

  @NonNull
  public final TextView en;

  @NonNull
  public final LinearLayout favorite;

  @NonNull
  public final TextView favoriteText;

  @NonNull
  public final LinearLayout firstScreenChooser;

  @NonNull
  public final TextView ge;

  @NonNull
  public final LinearLayout home;

  @NonNull
  public final View homeDivider;

  @NonNull
  public final TextView homeText;

  @NonNull
  public final LinearLayout lang1;

  @NonNull
  public final LinearLayout lang2;

  @NonNull
  public final LinearLayout langLayout;

  @NonNull
  public final TextView langTitle;

  @NonNull
  public final TextView logoText;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final LinearLayout silktv;

  @NonNull
  public final TextView silktvText;

  @NonNull
  public final View tvDivider;

  @NonNull
  public final TextView version;

  @NonNull
  public final LinearLayout vod;

  @NonNull
  public final TextView vodText;

  /**
   * Only bind calls this, after checking every argument for null, so the constructor just stores
   * the references.
   */
  private SettingsFragmentKotlinBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout amediateka, @NonNull View amediatekaDivider,
      @NonNull TextView amediatekaText, @NonNull LinearLayout clearAllHistory,
      @NonNull TextView clearAllHistoryText, @NonNull TextView en, @NonNull LinearLayout favorite,
      @NonNull TextView favoriteText, @NonNull LinearLayout firstScreenChooser,
      @NonNull TextView ge, @NonNull LinearLayout home, @NonNull View homeDivider,
      @NonNull TextView homeText, @NonNull LinearLayout lang1, @NonNull LinearLayout lang2,
      @NonNull LinearLayout langLayout, @NonNull TextView langTitle, @NonNull TextView logoText,
      @NonNull TextView pageTitle, @NonNull LinearLayout silktv, @NonNull TextView silktvText,
      @NonNull View tvDivider, @NonNull TextView version, @NonNull LinearLayout vod,
      @NonNull TextView vodText) {
    this.rootView = rootView;
    this.amediateka = amediateka;
    this.amediatekaDivider = amediatekaDivider;
    this.amediatekaText = amediatekaText;
    this.clearAllHistory = clearAllHistory;
    this.clearAllHistoryText = clearAllHistoryText;
    this.en = en;
    this.favorite = favorite;
    this.favoriteText = favoriteText;
    this.firstScreenChooser = firstScreenChooser;
    this.ge = ge;
    this.home = home;
    this.homeDivider = homeDivider;
    this.homeText = homeText;
    this.lang1 = lang1;
    this.lang2 = lang2;
    this.langLayout = langLayout;
    this.langTitle = langTitle;
    this.logoText = logoText;
    this.pageTitle = pageTitle;
    this.silktv = silktv;
    this.silktvText = silktvText;
    this.tvDivider = tvDivider;
    this.version = version;
    this.vod = vod;
    this.vodText = vodText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout_ attributes on the layout's root are not turned into
   * layout parameters.
   */
  @NonNull
  public static SettingsFragmentKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, or the addView call below throws
   * NullPointerException.
   */
  @NonNull
  public static SettingsFragmentKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout parameters that suit
    // that parent. It also returns the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.settings_fragment_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the optional addView and always searches the inflated root, wherever it
    // was attached.
    return bind(root);
  }

  /**
   * Looks up all 25 required children in a fixed order and fails on the first one that is absent.
   * rootView must be a RelativeLayout, or the cast at the return throws ClassCastException after
   * every lookup has succeeded.
   */
  @NonNull
  public static SettingsFragmentKotlinBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it names exactly the view that was missing.
    int id;
    // A break leaves this labeled block, skips the constructor and falls through to the error
    // path. Only the return inside exits normally.
    missingId: {
      // Each step stores the ID before its lookup. For example, if amediateka is found but
      // amediatekaDivider is not, id still holds R.id.amediatekaDivider when the break jumps out,
      // and that is the name reported.
      id = R.id.amediateka;
      // findViewById searches rootView itself and then its descendants, and returns null when no
      // view has this ID. A view of another class with this ID throws ClassCastException on this
      // assignment instead of being reported as missing.
      LinearLayout amediateka = rootView.findViewById(R.id.amediateka);
      if (amediateka == null) {
        break missingId;
      }

      id = R.id.amediatekaDivider;
      View amediatekaDivider = rootView.findViewById(R.id.amediatekaDivider);
      if (amediatekaDivider == null) {
        break missingId;
      }

      id = R.id.amediatekaText;
      TextView amediatekaText = rootView.findViewById(R.id.amediatekaText);
      if (amediatekaText == null) {
        break missingId;
      }

      id = R.id.clearAllHistory;
      LinearLayout clearAllHistory = rootView.findViewById(R.id.clearAllHistory);
      if (clearAllHistory == null) {
        break missingId;
      }

      id = R.id.clearAllHistoryText;
      TextView clearAllHistoryText = rootView.findViewById(R.id.clearAllHistoryText);
      if (clearAllHistoryText == null) {
        break missingId;
      }

      id = R.id.en;
      TextView en = rootView.findViewById(R.id.en);
      if (en == null) {
        break missingId;
      }

      id = R.id.favorite;
      LinearLayout favorite = rootView.findViewById(R.id.favorite);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.favoriteText;
      TextView favoriteText = rootView.findViewById(R.id.favoriteText);
      if (favoriteText == null) {
        break missingId;
      }

      id = R.id.firstScreenChooser;
      LinearLayout firstScreenChooser = rootView.findViewById(R.id.firstScreenChooser);
      if (firstScreenChooser == null) {
        break missingId;
      }

      id = R.id.ge;
      TextView ge = rootView.findViewById(R.id.ge);
      if (ge == null) {
        break missingId;
      }

      id = R.id.home;
      LinearLayout home = rootView.findViewById(R.id.home);
      if (home == null) {
        break missingId;
      }

      id = R.id.homeDivider;
      View homeDivider = rootView.findViewById(R.id.homeDivider);
      if (homeDivider == null) {
        break missingId;
      }

      id = R.id.homeText;
      TextView homeText = rootView.findViewById(R.id.homeText);
      if (homeText == null) {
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

      id = R.id.langTitle;
      TextView langTitle = rootView.findViewById(R.id.langTitle);
      if (langTitle == null) {
        break missingId;
      }

      id = R.id.logoText;
      TextView logoText = rootView.findViewById(R.id.logoText);
      if (logoText == null) {
        break missingId;
      }

      id = R.id.pageTitle;
      TextView pageTitle = rootView.findViewById(R.id.pageTitle);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.silktv;
      LinearLayout silktv = rootView.findViewById(R.id.silktv);
      if (silktv == null) {
        break missingId;
      }

      id = R.id.silktvText;
      TextView silktvText = rootView.findViewById(R.id.silktvText);
      if (silktvText == null) {
        break missingId;
      }

      id = R.id.tvDivider;
      View tvDivider = rootView.findViewById(R.id.tvDivider);
      if (tvDivider == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = rootView.findViewById(R.id.version);
      if (version == null) {
        break missingId;
      }

      id = R.id.vod;
      LinearLayout vod = rootView.findViewById(R.id.vod);
      if (vod == null) {
        break missingId;
      }

      id = R.id.vodText;
      TextView vodText = rootView.findViewById(R.id.vodText);
      if (vodText == null) {
        break missingId;
      }

      // Reached only when all 25 lookups returned non-null.
      return new SettingsFragmentKotlinBinding((RelativeLayout) rootView, amediateka,
          amediatekaDivider, amediatekaText, clearAllHistory, clearAllHistoryText, en, favorite,
          favoriteText, firstScreenChooser, ge, home, homeDivider, homeText, lang1, lang2,
          langLayout, langTitle, logoText, pageTitle, silktv, silktvText, tvDivider, version, vod,
          vodText);
    }
    // getResourceName turns the numeric ID into its package:type/entry name. For example, the
    // message ends in id/vodText when only the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails at once instead of returning a partly filled binding, so no @NonNull field can hold
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
