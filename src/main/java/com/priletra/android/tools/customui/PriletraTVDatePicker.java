package com.priletra.android.tools.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priletra.android.tools.Time;

import java.util.Calendar;

/**
 * Vertical date picker showing the previous, current and next month.
 */
public class PriletraTVDatePicker extends LinearLayout {

    /**
     * Slot 0 holds the previous month, slot 1 the current month and slot 2 the next month, as show
     * fills them.
     */
    private final View[] dates=new View[3];

    public PriletraTVDatePicker(Context context) {
        super(context);
        init(context);
    }

    public PriletraTVDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PriletraTVDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PriletraTVDatePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutParams layoutParams=(LayoutParams)getLayoutParams();
        layoutParams.width=LayoutParams.WRAP_CONTENT;
        layoutParams.height=LayoutParams.WRAP_CONTENT;
        setOrientation(VERTICAL);
        for (int i=0;i<dates.length;i++){
            dates[i]=null;
            addView(dates[i]);
        }
        // The outer months sit 500 pixels above and below the current one.
        getChildAt(0).setTranslationY(-500);
        getChildAt(2).setTranslationY(500);
    }

    public void show(long timeInMillis){
        int[] time=Time.getTime(timeInMillis);
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // Calendar.set(year, month, date) pins the day to 1. DAY_OF_WEEK then refers to the
        // month's first day, and adding months never clamps a late day such as the 31st.
        calendar.set(time[2],time[3],1);

        initNumbers(calendar,1);
        // The calendar moves back one month for the previous slot, then forward two months to
        // reach the month after the current one.
        calendar.add(Calendar.MONTH,-1);
        initNumbers(calendar,0);
        calendar.add(Calendar.MONTH,2);
        initNumbers(calendar,2);
    }

    private void initNumbers(Calendar calendar, int index) {
        RelativeLayout relativeLayout= null;
        int maxDaysInTheMonth=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int daysInThisWeek=calendar.get(Calendar.DAY_OF_WEEK);
        // Converts Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7. For example, Wednesday
        // goes from 4 to 3.
        daysInThisWeek=(daysInThisWeek==Calendar.SUNDAY?7:daysInThisWeek-1);
        // Leading cells before the first weekday are hidden and made non-focusable, so focus
        // cannot land on them.
        if (daysInThisWeek>1){
            for (int i=0;i<daysInThisWeek;i++){
                View view=relativeLayout.getChildAt(i);
                view.setFocusableInTouchMode(false);
                view.setFocusable(false);
                view.setVisibility(INVISIBLE);
            }

        }
        // Day numbering starts at 1 in the cell at index daysInThisWeek.
        int date=1;
        for (int i=daysInThisWeek;i<maxDaysInTheMonth;i++){
            TextView textView= (TextView) relativeLayout.getChildAt(i);
            textView.setText(String.valueOf(date));
            date++;
        }
    }

}
