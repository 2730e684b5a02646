/*
 * Builds three stacked month grids, each a RelativeLayout holding 42 TextViews placed by margins.
 * The previous-month grid is drawn shifted up and the next-month grid shifted down by 500 pixels.
 * show moves a Calendar to the first day of the given month and fills grid 1 with that month, grid
 * 0 with the one before and grid 2 with the one after. Cells before the month's first weekday are
 * hidden, and day numbers start right after them.
 */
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
     * Index 0 is the previous month, 1 the current and 2 the next; all three are built in init and
     * filled by show.
     */
    private final View[] dates=new View[3];

    /** Each month has six rows of seven day cells, Monday first, each this many pixels square. */
    private static final int DAY_CELL_SIZE=60;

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
        LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.width=LayoutParams.WRAP_CONTENT;
        layoutParams.height=LayoutParams.WRAP_CONTENT;
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
        for (int i=0;i<dates.length;i++){
            dates[i]=new RelativeLayout(context);
            // Cell c sits at column c%7 and row c/7; for example, cell 10 gets left margin 180 and
            // top margin 60.
            for (int cell=0;cell<6*7;cell++){
                RelativeLayout.LayoutParams cellParams=new RelativeLayout.LayoutParams(DAY_CELL_SIZE,DAY_CELL_SIZE);
                cellParams.leftMargin=cell%7*DAY_CELL_SIZE;
                cellParams.topMargin=cell/7*DAY_CELL_SIZE;
                ((RelativeLayout)dates[i]).addView(new TextView(context),cellParams);
            }
            addView(dates[i]);
        }
        // Translation only moves where the grids are drawn; all three still take their normal
        // vertical slots in the layout.
        getChildAt(0).setTranslationY(-500);
        getChildAt(2).setTranslationY(500);
    }

    /**
     * time[2] and time[3] are passed to Calendar.set as year and zero-based month, with day 1.
     * Pinning the day to 1 makes the month steps below exact: adding -1 gives the previous month,
     * then adding 2 gives the next. From the 31st, a month step could otherwise be clamped to a
     * shorter month's last day.
     */
    public void show(long timeInMillis){
        int[] time=Time.getTime(timeInMillis);
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(time[2],time[3],1);

        initNumbers(calendar,1);
        calendar.add(Calendar.MONTH,-1);
        initNumbers(calendar,0);
        calendar.add(Calendar.MONTH,2);
        initNumbers(calendar,2);
    }

    /**
     * The calendar arrives on day 1, so DAY_OF_WEEK gives the weekday the month starts on. For
     * example, a month starting on Wednesday gets offset 2, hides cells 0 and 1, and puts day 1 in
     * cell 2. A 31-day month starting on Sunday ends at cell 36, within the 42 cells.
     */
    private void initNumbers(Calendar calendar, int index) {
        RelativeLayout relativeLayout=(RelativeLayout)dates[index];
        int maxDaysInTheMonth=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int daysInThisWeek=calendar.get(Calendar.DAY_OF_WEEK);
        // Converts Calendar's Sunday=1..Saturday=7 to the number of days before it from Monday,
        // Monday=0..Sunday=6. For example, Wednesday goes from 4 to 2.
        daysInThisWeek=(daysInThisWeek==Calendar.SUNDAY?6:daysInThisWeek-2);
        // Skipped when the month starts on Monday, since then there are no leading cells to hide.
        if (daysInThisWeek>0){
            for (int i=0;i<daysInThisWeek;i++){
                View view=relativeLayout.getChildAt(i);
                view.setFocusableInTouchMode(false);
                view.setFocusable(false);
                view.setVisibility(INVISIBLE);
            }

        }
        int date=1;
        // Fills cells offset through offset plus the month length minus one with 1, 2, 3 and so
        // on.
        for (int i=daysInThisWeek;i<daysInThisWeek+maxDaysInTheMonth;i++){
            TextView textView= (TextView) relativeLayout.getChildAt(i);
            textView.setText(String.valueOf(date));
            date++;
        }
    }

}
