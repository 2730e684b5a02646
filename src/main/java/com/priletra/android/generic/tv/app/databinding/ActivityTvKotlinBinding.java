/*
 * Wraps an inflated activity_tv_kotlin view tree in an object whose public final fields point
 * straight at the identified child views, so callers need no repeated findViewById lookups. Either
 * inflate method builds the tree from R.layout.activity_tv_kotlin and hands its root to bind,
 * which also works on a tree inflated elsewhere. bind looks up each child by its R.id in a fixed
 * order and checks it for null before it calls the private constructor, so a binding never exists
 * with a missing view. A missing view ends the lookups at once and raises a NullPointerException
 * naming that view's resource, while a view of the wrong class fails at its cast instead.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

/**
 * Binding of the activity_tv_kotlin layout. It holds all the Views of
 * the XML layout that have an ID.
 */
public final class ActivityTvKotlinBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to RelativeLayout only after every child
   * lookup has succeeded, so a root of another class fails with ClassCastException at that point
   * and not earlier.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public view field is set once by the constructor from a successful lookup in bind, so
   * none is null on a constructed binding; each points at a view inside the root's own tree.
   */
  @NonNull
  public final ImageView chanLogo;

  @NonNull
  public final CardView chanLogoCardView;

  @NonNull
  public final TextView chanPackInfo;

  @NonNull
  public final TextView clientLibCloudNotification;

  @NonNull
  public final RelativeLayout controls;

  @NonNull
  public final TextView curTime;

  @NonNull
  public final FrameLayout dataFragment;

  /**
   * Held as a plain View because bind looks it up without a cast, so an element of any view class
   * with this ID is accepted.
   */
  @NonNull
  public final View dummyControlCenterView;

  @NonNull
  public final TextView epgTime;

  @NonNull
  public final LinearLayout favorite;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final TextView info;

  @NonNull
  public final RelativeLayout infoBar;

  @NonNull
  public final LinearLayout live;

  @NonNull
  public final ImageView liveIcon;

  @NonNull
  public final ImageView liveIndicator;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout minus10s;

  @NonNull
  public final ImageView minus10sIcon;

  @NonNull
  public final TextView minus10sText;

  @NonNull
  public final ImageView playIndicator;

  @NonNull
  public final LinearLayout playPause;

  @NonNull
  public final ImageView playPauseIcon;

  /**
   * Like dummyControlCenterView, fetched without a cast, so its layout element may be any View
   * subclass.
   */
  @NonNull
  public final View playerBlur;

  @NonNull
  public final LinearLayout plus10s;

  @NonNull
  public final ImageView plus10sIcon;

  @NonNull
  public final TextView plus10sText;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final LinearLayout silkCast;

  @NonNull
  public final ImageView silkCastIcon;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final LinearLayout timeShift;

  @NonNull
  public final ImageView timeShiftIcon;

  @NonNull
  public final TextView tvGuide;

  @NonNull
  public final ImageView tvGuidePointer;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument; the
   * constructor only stores references and checks nothing itself.
   */
  private ActivityTvKotlinBinding(@NonNull RelativeLayout rootView, @NonNull ImageView chanLogo,
      @NonNull CardView chanLogoCardView, @NonNull TextView chanPackInfo,
      @NonNull TextView clientLibCloudNotification, @NonNull RelativeLayout controls,
      @NonNull TextView curTime, @NonNull FrameLayout dataFragment,
      @NonNull View dummyControlCenterView, @NonNull TextView epgTime,
      @NonNull LinearLayout favorite, @NonNull ImageView favoriteIcon, @NonNull TextView info,
      @NonNull RelativeLayout infoBar, @NonNull LinearLayout live, @NonNull ImageView liveIcon,
      @NonNull ImageView liveIndicator, @NonNull ImageView logo, @NonNull LinearLayout minus10s,
      @NonNull ImageView minus10sIcon, @NonNull TextView minus10sText,
      @NonNull ImageView playIndicator, @NonNull LinearLayout playPause,
      @NonNull ImageView playPauseIcon, @NonNull View playerBlur, @NonNull LinearLayout plus10s,
      @NonNull ImageView plus10sIcon, @NonNull TextView plus10sText, @NonNull SeekBar seekBar,
      @NonNull LinearLayout silkCast, @NonNull ImageView silkCastIcon,
      @NonNull SurfaceView surfaceView, @NonNull LinearLayout timeShift,
      @NonNull ImageView timeShiftIcon, @NonNull TextView tvGuide,
      @NonNull ImageView tvGuidePointer) {
    this.rootView = rootView;
    this.chanLogo = chanLogo;
    this.chanLogoCardView = chanLogoCardView;
    this.chanPackInfo = chanPackInfo;
    this.clientLibCloudNotification = clientLibCloudNotification;
    this.controls = controls;
    this.curTime = curTime;
    this.dataFragment = dataFragment;
    this.dummyControlCenterView = dummyControlCenterView;
    this.epgTime = epgTime;
    this.favorite = favorite;
    this.favoriteIcon = favoriteIcon;
    this.info = info;
    this.infoBar = infoBar;
    this.live = live;
    this.liveIcon = liveIcon;
    this.liveIndicator = liveIndicator;
    this.logo = logo;
    this.minus10s = minus10s;
    this.minus10sIcon = minus10sIcon;
    this.minus10sText = minus10sText;
    this.playIndicator = playIndicator;
    this.playPause = playPause;
    this.playPauseIcon = playPauseIcon;
    this.playerBlur = playerBlur;
    this.plus10s = plus10s;
    this.plus10sIcon = plus10sIcon;
    this.plus10sText = plus10sText;
    this.seekBar = seekBar;
    this.silkCast = silkCast;
    this.silkCastIcon = silkCastIcon;
    this.surfaceView = surfaceView;
    this.timeShift = timeShift;
    this.timeShiftIcon = timeShiftIcon;
    this.tvGuide = tvGuide;
    this.tvGuidePointer = tvGuidePointer;
  }

  /**
   * Returns the view passed to bind, or the one inflate created; every field's view was found by
   * searching this view's tree.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false): with no parent, the root element's layout params
   * are not resolved against any container and the result is attached nowhere.
   */
  @NonNull
  public static ActivityTvKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called on it
   * directly and a null parent throws NullPointerException there.
   */
  @NonNull
  public static ActivityTvKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent; parent is still used to build the root's LayoutParams, and the addView below does
    // any attaching.
    View root = inflater.inflate(R.layout.activity_tv_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding the fresh root means a layout that lacks one of the required IDs fails here with the
    // NullPointerException from bind.
    return bind(root);
  }

  @NonNull
  public static ActivityTvKotlinBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one is reported by its resource name.
    int id;
    // The labeled block is the single exit for every failed lookup: each break skips the
    // constructor call and lands on the error code after the block.
    missingId: {
      // id is assigned before each lookup so that after a break it still holds the ID that failed;
      // e.g. if chanLogo and chanLogoCardView are found but chanPackInfo is null, id equals
      // R.id.chanPackInfo when control reaches the throw.
      id = R.id.chanLogo;
      // findViewById searches rootView and its descendants; if the element with this ID is not an
      // ImageView, the cast throws ClassCastException instead of yielding null.
      ImageView chanLogo = (ImageView) rootView.findViewById(id);
      if (chanLogo == null) {
        break missingId;
      }

      id = R.id.chanLogoCardView;
      CardView chanLogoCardView = (CardView) rootView.findViewById(id);
      if (chanLogoCardView == null) {
        break missingId;
      }

      id = R.id.chanPackInfo;
      TextView chanPackInfo = (TextView) rootView.findViewById(id);
      if (chanPackInfo == null) {
        break missingId;
      }

      id = R.id.clientLibCloudNotification;
      TextView clientLibCloudNotification = (TextView) rootView.findViewById(id);
      if (clientLibCloudNotification == null) {
        break missingId;
      }

      id = R.id.controls;
      RelativeLayout controls = (RelativeLayout) rootView.findViewById(id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.curTime;
      TextView curTime = (TextView) rootView.findViewById(id);
      if (curTime == null) {
        break missingId;
      }

      id = R.id.dataFragment;
      FrameLayout dataFragment = (FrameLayout) rootView.findViewById(id);
      if (dataFragment == null) {
        break missingId;
      }

      id = R.id.dummyControlCenterView;
      // No cast here, so this lookup fails only when the ID is absent from the tree.
      View dummyControlCenterView = rootView.findViewById(id);
      if (dummyControlCenterView == null) {
        break missingId;
      }

      id = R.id.epgTime;
      TextView epgTime = (TextView) rootView.findViewById(id);
      if (epgTime == null) {
        break missingId;
      }

      id = R.id.favorite;
      LinearLayout favorite = (LinearLayout) rootView.findViewById(id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.favoriteIcon;
      ImageView favoriteIcon = (ImageView) rootView.findViewById(id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = (TextView) rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = R.id.infoBar;
      RelativeLayout infoBar = (RelativeLayout) rootView.findViewById(id);
      if (infoBar == null) {
        break missingId;
      }

      id = R.id.live;
      LinearLayout live = (LinearLayout) rootView.findViewById(id);
      if (live == null) {
        break missingId;
      }

      id = R.id.liveIcon;
      ImageView liveIcon = (ImageView) rootView.findViewById(id);
      if (liveIcon == null) {
        break missingId;
      }

      id = R.id.liveIndicator;
      ImageView liveIndicator = (ImageView) rootView.findViewById(id);
      if (liveIndicator == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = (ImageView) rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.minus10s;
      LinearLayout minus10s = (LinearLayout) rootView.findViewById(id);
      if (minus10s == null) {
        break missingId;
      }

      id = R.id.minus10sIcon;
      ImageView minus10sIcon = (ImageView) rootView.findViewById(id);
      if (minus10sIcon == null) {
        break missingId;
      }

      id = R.id.minus10sText;
      TextView minus10sText = (TextView) rootView.findViewById(id);
      if (minus10sText == null) {
        break missingId;
      }

      id = R.id.playIndicator;
      ImageView playIndicator = (ImageView) rootView.findViewById(id);
      if (playIndicator == null) {
        break missingId;
      }

      id = R.id.playPause;
      LinearLayout playPause = (LinearLayout) rootView.findViewById(id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.playPauseIcon;
      ImageView playPauseIcon = (ImageView) rootView.findViewById(id);
      if (playPauseIcon == null) {
        break missingId;
      }

      id = R.id.playerBlur;
      View playerBlur = rootView.findViewById(id);
      if (playerBlur == null) {
        break missingId;
      }

      id = R.id.plus10s;
      LinearLayout plus10s = (LinearLayout) rootView.findViewById(id);
      if (plus10s == null) {
        break missingId;
      }

      id = R.id.plus10sIcon;
      ImageView plus10sIcon = (ImageView) rootView.findViewById(id);
      if (plus10sIcon == null) {
        break missingId;
      }

      id = R.id.plus10sText;
      TextView plus10sText = (TextView) rootView.findViewById(id);
      if (plus10sText == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = (SeekBar) rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.silkCast;
      LinearLayout silkCast = (LinearLayout) rootView.findViewById(id);
      if (silkCast == null) {
        break missingId;
      }

      id = R.id.silkCastIcon;
      ImageView silkCastIcon = (ImageView) rootView.findViewById(id);
      if (silkCastIcon == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = (SurfaceView) rootView.findViewById(id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.timeShift;
      LinearLayout timeShift = (LinearLayout) rootView.findViewById(id);
      if (timeShift == null) {
        break missingId;
      }

      id = R.id.timeShiftIcon;
      ImageView timeShiftIcon = (ImageView) rootView.findViewById(id);
      if (timeShiftIcon == null) {
        break missingId;
      }

      id = R.id.tvGuide;
      TextView tvGuide = (TextView) rootView.findViewById(id);
      if (tvGuide == null) {
        break missingId;
      }

      id = R.id.tvGuidePointer;
      ImageView tvGuidePointer = (ImageView) rootView.findViewById(id);
      if (tvGuidePointer == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null; the root cast to RelativeLayout
      // runs only now, so a missing child is reported before a root of the wrong class.
      return new ActivityTvKotlinBinding((RelativeLayout) rootView, chanLogo, chanLogoCardView,
          chanPackInfo, clientLibCloudNotification, controls, curTime, dataFragment,
          dummyControlCenterView, epgTime, favorite, favoriteIcon, info, infoBar, live, liveIcon,
          liveIndicator, logo, minus10s, minus10sIcon, minus10sText, playIndicator, playPause,
          playPauseIcon, playerBlur, plus10s, plus10sIcon, plus10sText, seekBar, silkCast,
          silkCastIcon, surfaceView, timeShift, timeShiftIcon, tvGuide, tvGuidePointer);
    }
    // getResourceName turns the numeric ID left by the failed lookup into its package:type/entry
    // name, so the message names the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown even though nothing was dereferenced, and it reaches
    // callers of bind and of both inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
