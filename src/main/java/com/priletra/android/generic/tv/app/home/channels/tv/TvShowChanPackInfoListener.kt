/*
 * When the show animation finishes, this listener brings the package-info text to the front and
 * makes it visible. It then schedules chanPackRunnable to run after CHAN_PACK_INFO_HIDE_INTERVAL.
 */
package com.priletra.android.generic.tv.app.home.channels.tv

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.TextView

internal class TvShowChanPackInfoListener(private val textView: TextView, private val tv: TV) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)

        textView.bringToFront()
        textView.visibility = View.VISIBLE
        with(tv) {
            // Removing the pending callback first restarts the 3-second timer on each show, so
            // repeated shows do not queue several runs.
            chanPackHandler.removeCallbacks(chanPackRunnable)
            chanPackHandler.postDelayed(chanPackRunnable, CHAN_PACK_INFO_HIDE_INTERVAL)
        }
    }
}
