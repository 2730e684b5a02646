/*
 * Gives typed access to ten named child views of the grid_data_fragment layout, which sits under a
 * RelativeLayout root. Both inflate overloads lead into bind. bind looks up each view by ID once,
 * stores it in a final public field and returns the holder, so callers read fields instead of
 * calling findViewById again. A missing view stops construction with an exception that names its
 * ID.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class GridDataFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it already typed as
   * RelativeLayout so callers need no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field is final and set once by the private constructor. Only bind calls that
   * constructor, and only after checking each lookup for null, so no field is null on a returned
   * instance.
   */
  @NonNull
  public final FrameLayout catGridFragment;

  @NonNull
  public final FrameLayout chanGridFragment;

  @NonNull
  public final ImageView chanIcon;

  @NonNull
  public final CardView chanIconCardView;

  @NonNull
  public final TextView chanName;

  @NonNull
  public final TextView channelsTitle;

  @NonNull
  public final TextView epgDateChanger;

  @NonNull
  public final FrameLayout epgGridFragment;

  @NonNull
  public final ImageView leftTriangle;

  @NonNull
  public final ImageView rightTriangle;

  private GridDataFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout catGridFragment, @NonNull FrameLayout chanGridFragment,
      @NonNull ImageView chanIcon, @NonNull CardView chanIconCardView, @NonNull TextView chanName,
      @NonNull TextView channelsTitle, @NonNull TextView epgDateChanger,
      @NonNull FrameLayout epgGridFragment, @NonNull ImageView leftTriangle,
      @NonNull ImageView rightTriangle) {
    this.rootView = rootView;
    this.catGridFragment = catGridFragment;
    this.chanGridFragment = chanGridFragment;
    this.chanIcon = chanIcon;
    this.chanIconCardView = chanIconCardView;
    this.chanName = chanName;
    this.channelsTitle = channelsTitle;
    this.epgDateChanger = epgDateChanger;
    this.epgGridFragment = epgGridFragment;
    this.leftTriangle = leftTriangle;
    this.rightTriangle = rightTriangle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridDataFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes have no container to turn into
    // LayoutParams, and the view comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridDataFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent is passed only so the inflater can build
    // layout params for the root. Attaching is done separately below, so bind always receives this
    // layout's root and not the parent.
    View root = inflater.inflate(R.layout.grid_data_fragment, parent, false);
    // If attachToParent is true while parent is null, this fails with a NullPointerException at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridDataFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID in id before its lookup. Breaking out of this labeled block
    // therefore leaves id holding the first view not found, in the order listed, and the later
    // views are never looked up.
    missingId: {
      id = R.id.catGridFragment;
      FrameLayout catGridFragment = rootView.findViewById(id);
      if (catGridFragment == null) {
        break missingId;
      }

      id = R.id.chanGridFragment;
      FrameLayout chanGridFragment = rootView.findViewById(id);
      if (chanGridFragment == null) {
        break missingId;
      }

      id = R.id.chanIcon;
      ImageView chanIcon = rootView.findViewById(id);
      if (chanIcon == null) {
        break missingId;
      }

      id = R.id.chanIconCardView;
      CardView chanIconCardView = rootView.findViewById(id);
      if (chanIconCardView == null) {
        break missingId;
      }

      id = R.id.chanName;
      TextView chanName = rootView.findViewById(id);
      if (chanName == null) {
        break missingId;
      }

      id = R.id.channelsTitle;
      TextView channelsTitle = rootView.findViewById(id);
      if (channelsTitle == null) {
        break missingId;
      }

      id = R.id.epgDateChanger;
      TextView epgDateChanger = rootView.findViewById(id);
      if (epgDateChanger == null) {
        break missingId;
      }

      id = R.id.epgGridFragment;
      FrameLayout epgGridFragment = rootView.findViewById(id);
      if (epgGridFragment == null) {
        break missingId;
      }

      id = R.id.leftTriangle;
      ImageView leftTriangle = rootView.findViewById(id);
      if (leftTriangle == null) {
        break missingId;
      }

      id = R.id.rightTriangle;
      ImageView rightTriangle = rootView.findViewById(id);
      if (rightTriangle == null) {
        break missingId;
      }

      // The cast runs only after all ten lookups succeed, so a root of the wrong type throws
      // ClassCastException rather than the missing-view error.
      return new GridDataFragmentBinding((RelativeLayout) rootView, catGridFragment,
          chanGridFragment, chanIcon, chanIconCardView, chanName, channelsTitle, epgDateChanger,
          epgGridFragment, leftTriangle, rightTriangle);
    }
    // getResourceName turns the numeric ID into its full resource name, with package, type and
    // entry, so the message identifies the view. For example, a layout without chanIcon fails at
    // the third lookup and reports that ID even if later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
