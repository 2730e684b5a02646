/*
 * Collects the nine child views of the timeshift_kotlin layout under its RelativeLayout root: a
 * DatePicker, a TimePicker, a LinearLayout with id dateTimePicker, and month and weekday TextViews
 * named for the current, previous and next entries. Both inflate overloads route through bind,
 * which runs nine findViewById checks in a fixed order. It constructs the binding only once all
 * nine resolve, so a partly bound instance never exists.
 */
package com.priletra.android.generic.tv.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priletra.android.generic.tv.app.R;

public final class TimeshiftKotlinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dateMonth;

  @NonNull
  public final TextView dateMonthNext;

  @NonNull
  public final TextView dateMonthPrev;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final LinearLayout dateTimePicker;

  @NonNull
  public final TextView dateWeekDay;

  @NonNull
  public final TextView dateWeekDayNext;

  @NonNull
  public final TextView dateWeekDayPrev;

  @NonNull
  public final TimePicker timePicker;

  /**
   * Private so that instances come only from bind, after every argument has been checked for null.
   */
  private TimeshiftKotlinBinding(@NonNull RelativeLayout rootView, @NonNull TextView dateMonth,
      @NonNull TextView dateMonthNext, @NonNull TextView dateMonthPrev,
      @NonNull DatePicker datePicker, @NonNull LinearLayout dateTimePicker,
      @NonNull TextView dateWeekDay, @NonNull TextView dateWeekDayNext,
      @NonNull TextView dateWeekDayPrev, @NonNull TimePicker timePicker) {
    this.rootView = rootView;
    this.dateMonth = dateMonth;
    this.dateMonthNext = dateMonthNext;
    this.dateMonthPrev = dateMonthPrev;
    this.datePicker = datePicker;
    this.dateTimePicker = dateTimePicker;
    this.dateWeekDay = dateWeekDay;
    this.dateWeekDayNext = dateWeekDayNext;
    this.dateWeekDayPrev = dateWeekDayPrev;
    this.timePicker = timePicker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeshiftKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent: the root gets no parent-specific layout params and
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeshiftKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only shapes the layout params; attaching happens through the
    // explicit addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.timeshift_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeshiftKotlinBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in order and stop at the first miss. If dateMonth and datePicker are both absent,
    // the break happens at dateMonth, id still holds that value, and the message names only
    // dateMonth.
    missingId: {
      id = com.priletra.android.silk.tv.go.R.id.dateMonth;
      TextView dateMonth = rootView.findViewById(id);
      if (dateMonth == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.dateMonthNext;
      TextView dateMonthNext = rootView.findViewById(id);
      if (dateMonthNext == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.dateMonthPrev;
      TextView dateMonthPrev = rootView.findViewById(id);
      if (dateMonthPrev == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.datePicker;
      DatePicker datePicker = rootView.findViewById(id);
      if (datePicker == null) {
        break missingId;
      }

      // This id comes from the app's own R class, while its neighbours come from another package's
      // R. findViewById compares only the integer, so whichever constant is used must equal the id
      // assigned in the layout.
      id = R.id.dateTimePicker;
      LinearLayout dateTimePicker = rootView.findViewById(id);
      if (dateTimePicker == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.dateWeekDay;
      TextView dateWeekDay = rootView.findViewById(id);
      if (dateWeekDay == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.dateWeekDayNext;
      TextView dateWeekDayNext = rootView.findViewById(id);
      if (dateWeekDayNext == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.dateWeekDayPrev;
      TextView dateWeekDayPrev = rootView.findViewById(id);
      if (dateWeekDayPrev == null) {
        break missingId;
      }

      id = com.priletra.android.silk.tv.go.R.id.timePicker;
      TimePicker timePicker = rootView.findViewById(id);
      if (timePicker == null) {
        break missingId;
      }

      return new TimeshiftKotlinBinding((RelativeLayout) rootView, dateMonth, dateMonthNext,
          dateMonthPrev, datePicker, dateTimePicker, dateWeekDay, dateWeekDayNext, dateWeekDayPrev,
          timePicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
