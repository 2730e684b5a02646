package com.priletra.android.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes. Android has no callback for that, so the
 * activity's content view is watched: when the keyboard opens, the visible part of the window
 * shrinks by the keyboard's height.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * A visible frame this much smaller than the root view (in dp) counts as an open keyboard;
     * less than that is a status or navigation bar.
     */
    private static final float KEYBOARD_MIN_HEIGHT_DP = 100;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private final View rootView;
    private final SoftKeyboardToggleListener listener;
    private final float minKeyboardHeight;
    private Boolean prevVisible;

    private KeyboardUtils(Activity activity, SoftKeyboardToggleListener listener) {
        this.listener = listener;
        rootView = activity.findViewById(android.R.id.content);
        minKeyboardHeight = KEYBOARD_MIN_HEIGHT_DP * activity.getResources().getDisplayMetrics().density;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * The listener is called once with the first state seen, then on every change, for as long as
     * the activity's views live. There is no removal: each call adds one more listener.
     */
    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        new KeyboardUtils(activity, listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int hiddenHeight = rootView.getRootView().getHeight() - visible.height();
        boolean isVisible = hiddenHeight > minKeyboardHeight;
        if (prevVisible == null || isVisible != prevVisible) {
            prevVisible = isVisible;
            listener.onToggleSoftKeyboard(isVisible);
        }
    }
}
