/*
 * A RecyclerView that catches any exception thrown by scrollTo, setScrollX or setScrollY and logs
 * it instead of passing it to the caller. The constructors only forward to the matching
 * RecyclerView ones.
 */
package com.priletra.android.tools.customui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.priletra.android.tools.Util;

public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context) {
        super(context);
    }

    /**
     * Nothing is rethrown, so the caller gets no sign of a failed scroll other than the log line.
     */
    @Override
    public void scrollTo (int x, int y) {
        try {
            super.scrollTo(x, y);
        } catch (Exception e) {
            Util.log("Problem in CustomRecyclerView's scrollTo(int x, int y): " + e.toString());
        }
    }

    /**
     * Same catch-and-log handling as scrollTo, applied to the horizontal offset setter.
     */
    @Override
    public void setScrollX(int value) {
        try {
            super.setScrollX(value);
        } catch (Exception e) {
            Util.log("Problem in CustomRecyclerView's setScrollX(int value): " + e.toString());
        }
    }

    @Override
    public void setScrollY(int value) {
        try {
            super.setScrollY(value);
        } catch (Exception e) {
            Util.log("Problem in CustomRecyclerView's setScrollY(int value): " + e.toString());
        }
    }

}
