/*
 * Gives typed access to the views of the vod_player_kotlin layout, which holds a PlayerView, a
 * SeekBar, time and info texts, and control containers. Either inflate method creates the layout
 * and passes its root to bind. Bind looks up twenty-seven child views by id in a fixed order and
 * hands them, with the root, to the private constructor. The first lookup that returns null ends
 * binding with a NullPointerException naming that id, so no partly filled instance is ever built.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.priletra.android.generic.tv.app.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class VodPlayerKotlinBinding implements ViewBinding {
  /**
   * The layout root returned by getRoot. Bind casts the given view to RelativeLayout, so any other
   * root type fails with a ClassCastException before construction.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout backTime;

  @NonNull
  public final TextView backTimeText;

  /**
   * Declared as a plain View, so bind accepts a view of any class under this id.
   */
  @NonNull
  public final View center;

  @NonNull
  public final RelativeLayout controls;

  @NonNull
  public final TextView currTime;

  @NonNull
  public final FrameLayout dataFragment;

  @NonNull
  public final TextView duration;

  @NonNull
  public final LinearLayout favorite;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final LinearLayout futureTime;

  @NonNull
  public final TextView futureTimeText;

  @NonNull
  public final TextView info;

  @NonNull
  public final RelativeLayout infoBar;

  @NonNull
  public final LinearLayout lang;

  @NonNull
  public final FrameLayout langChooser;

  @NonNull
  public final TextView langText;

  /**
   * A loading animation view from the com.wang.avi library. It is required here like every other
   * view.
   */
  @NonNull
  public final AVLoadingIndicatorView loaderIndicator;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView pixRewindImageView;

  @NonNull
  public final LinearLayout playPause;

  @NonNull
  public final ImageView playPauseIcon;

  /**
   * Also typed as a plain View; bind only checks that something exists under the playerBlur id.
   */
  @NonNull
  public final View playerBlur;

  /**
   * Holds the ExoPlayer UI view. Binding only finds it and sets no player on it.
   */
  @NonNull
  public final PlayerView qExoPlayer;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final LinearLayout silkCast;

  @NonNull
  public final ImageView silkCastText;

  @NonNull
  public final ImageView tvGuidePointer;

  /**
   * Private so that every instance comes from bind, with all twenty-seven views found.
   */
  private VodPlayerKotlinBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout backTime,
      @NonNull TextView backTimeText, @NonNull View center, @NonNull RelativeLayout controls,
      @NonNull TextView currTime, @NonNull FrameLayout dataFragment, @NonNull TextView duration,
      @NonNull LinearLayout favorite, @NonNull ImageView favoriteIcon,
      @NonNull LinearLayout futureTime, @NonNull TextView futureTimeText, @NonNull TextView info,
      @NonNull RelativeLayout infoBar, @NonNull LinearLayout lang,
      @NonNull FrameLayout langChooser, @NonNull TextView langText,
      @NonNull AVLoadingIndicatorView loaderIndicator, @NonNull ImageView logo,
      @NonNull ImageView pixRewindImageView, @NonNull LinearLayout playPause,
      @NonNull ImageView playPauseIcon, @NonNull View playerBlur, @NonNull PlayerView qExoPlayer,
      @NonNull SeekBar seekBar, @NonNull LinearLayout silkCast, @NonNull ImageView silkCastText,
      @NonNull ImageView tvGuidePointer) {
    this.rootView = rootView;
    this.backTime = backTime;
    this.backTimeText = backTimeText;
    this.center = center;
    this.controls = controls;
    this.currTime = currTime;
    this.dataFragment = dataFragment;
    this.duration = duration;
    this.favorite = favorite;
    this.favoriteIcon = favoriteIcon;
    this.futureTime = futureTime;
    this.futureTimeText = futureTimeText;
    this.info = info;
    this.infoBar = infoBar;
    this.lang = lang;
    this.langChooser = langChooser;
    this.langText = langText;
    this.loaderIndicator = loaderIndicator;
    this.logo = logo;
    this.pixRewindImageView = pixRewindImageView;
    this.playPause = playPause;
    this.playPauseIcon = playPauseIcon;
    this.playerBlur = playerBlur;
    this.qExoPlayer = qExoPlayer;
    this.seekBar = seekBar;
    this.silkCast = silkCast;
    this.silkCastText = silkCastText;
    this.tvGuidePointer = tvGuidePointer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VodPlayerKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is left unattached and the caller must add it
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VodPlayerKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root rather than parent. The parent
    // is still used to build the root's layout params.
    View root = inflater.inflate(R.layout.vod_player_kotlin, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VodPlayerKotlinBinding bind(@NonNull View rootView) {
    // Required views are looked up in order; the first missing one is reported below.
    int id;
    // Each break exits this labeled block with id naming the view just looked for. It skips the
    // return below and reaches the throw.
    missingId: {
      id = com.priletra.android.silk.tv.go.R.id.backTime;
      // findViewById is generic, so each assignment casts the result. A view of another class
      // under an id throws a ClassCastException rather than being reported as missing.
      LinearLayout backTime = rootView.findViewById(id);
      if (backTime == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.backTimeText;
      TextView backTimeText = rootView.findViewById(id);
      if (backTimeText == null) {
        break missingId;
      }

      // center takes its id from this app's R class, unlike the lookups around it.
      id = R.id.center;
      View center = rootView.findViewById(id);
      if (center == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.controls;
      RelativeLayout controls = rootView.findViewById(id);
      if (controls == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.currTime;
      TextView currTime = rootView.findViewById(id);
      if (currTime == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.dataFragment;
      FrameLayout dataFragment = rootView.findViewById(id);
      if (dataFragment == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.duration;
      TextView duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.favorite;
      LinearLayout favorite = rootView.findViewById(id);
      if (favorite == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.favoriteIcon;
      ImageView favoriteIcon = rootView.findViewById(id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.futureTime;
      LinearLayout futureTime = rootView.findViewById(id);
      if (futureTime == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.futureTimeText;
      TextView futureTimeText = rootView.findViewById(id);
      if (futureTimeText == null) {
        break missingId;
      }

      // info takes its id from the androidx.media R class, so the layout must declare this
      // TextView under that same id.
      id = androidx.media.R.id.info;
      TextView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.infoBar;
      RelativeLayout infoBar = rootView.findViewById(id);
      if (infoBar == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.lang;
      LinearLayout lang = rootView.findViewById(id);
      if (lang == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.langChooser;
      FrameLayout langChooser = rootView.findViewById(id);
      if (langChooser == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.langText;
      TextView langText = rootView.findViewById(id);
      if (langText == null) {
        break missingId;
      }

      // Found like any other view; a null result here is reported with the loaderIndicator id.
      id = com.priletra.android.silk.tv.go.R.id.loaderIndicator;
      AVLoadingIndicatorView loaderIndicator = rootView.findViewById(id);
      if (loaderIndicator == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.pixRewindImageView;
      ImageView pixRewindImageView = rootView.findViewById(id);
      if (pixRewindImageView == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.playPause;
      LinearLayout playPause = rootView.findViewById(id);
      if (playPause == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.playPauseIcon;
      ImageView playPauseIcon = rootView.findViewById(id);
      if (playPauseIcon == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.playerBlur;
      View playerBlur = rootView.findViewById(id);
      if (playerBlur == null) {
        break missingId;
      }

      // qExoPlayer and silkCastText take their ids from this app's R class, and most others from
      // com.priletra.android.silk.tv.go.R. Both sources must agree with the inflated layout.
      id = R.id.qExoPlayer;
      // The PlayerView is located the same way as plain widgets; a view of another class under
      // this id fails the cast.
      PlayerView qExoPlayer = rootView.findViewById(id);
      if (qExoPlayer == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.seekBar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.silkCast;
      LinearLayout silkCast = rootView.findViewById(id);
      if (silkCast == null) {
        break missingId;
      }

      // silkCastText is an ImageView, so the view under this id in the layout must be one.
      id = R.id.silkCastText;
      ImageView silkCastText = rootView.findViewById(id);
      if (silkCastText == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.tvGuidePointer;
      ImageView tvGuidePointer = rootView.findViewById(id);
      if (tvGuidePointer == null) {
        break missingId;
      }

      // Reached only when all twenty-seven lookups returned non-null. The arguments follow the
      // constructor order, which matches the order in which the fields are declared.
      return new VodPlayerKotlinBinding((RelativeLayout) rootView, backTime, backTimeText, center,
          controls, currTime, dataFragment, duration, favorite, favoriteIcon, futureTime,
          futureTimeText, info, infoBar, lang, langChooser, langText, loaderIndicator, logo,
          pixRewindImageView, playPause, playPauseIcon, playerBlur, qExoPlayer, seekBar, silkCast,
          silkCastText, tvGuidePointer);
    }
    // Because id was last set by the failing lookup, the message names the first absent view. If
    // only the seek bar is missing, for example, the name ends in id/seekBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
