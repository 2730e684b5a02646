package com.priletra.android.generic.tv.app.pix

import android.view.KeyEvent
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.Presenter

import com.priletra.android.tools.Time
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Pix
import com.priletra.android.tools.config.AppConfig

import java.util.concurrent.TimeUnit

/**
 * Presenter for the cards of the pix strip. A card shows its frame from PixFragment's cache, or
 * starts loading it, and is labelled with the frame's time. D-pad up and down on a card change
 * the step between frames, and the strip is rebuilt around the card's time.
 */
class PixCardPresenter(var activity: FragmentActivity, var fragment: PixFragment) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {

        val cardView = PixCardView(parent.context)

        cardView.setOnFocusChangeListener { _, hasFocus ->
            cardView.focus(hasFocus)
            if (hasFocus) fragment.setDate(cardView.pix.time)
        }

        cardView.setOnKeyListener { _, keyCode, event ->
            // Only ACTION_DOWN changes the step; the matching key-up is consumed as well, so focus
            // never leaves the strip up or down.
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (event.action == KeyEvent.ACTION_DOWN)
                        changeInterval(cardView.pix, keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    true
                }
                else -> false
            }
        }

        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {

        val cardView = viewHolder.view as PixCardView
        // Throws ClassCastException for any row item that is not a Pix.
        val pix = item as Pix
        cardView.pix = pix

        if (pix.visibleTime == null) pix.visibleTime = timeText(pix.time)
        cardView.setTime(pix.visibleTime)

        val imageView = cardView.getMainImageView()
        pix.setImageView(imageView)
        val bitmap = PixFragment.getBitmapCash()?.get(pix)
        if (bitmap != null) {
            pix.showImage(bitmap)
        } else {
            // Cards are reused, so the previous frame is cleared until this one arrives. A frame
            // that is not there yet is retried by PixFragment when its time has come.
            imageView.setImageBitmap(null)
            if (!pix.isLoadInProgress) PixFragment.load(pix, null, false)
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

        val cardView = viewHolder?.view as PixCardView

        // A load still running must not paint a card that now shows another frame.
        cardView.pix.setImageView(null)
        cardView.getMainImageView().setImageBitmap(null)
    }

    /**
     * Moves to the next step up or down. When the step changed, the strip is emptied and filled
     * again at the new step, starting from the card's time.
     */
    private fun changeInterval(pix: Pix, increase: Boolean) {
        if (fragment.isChangingInterval) return
        if (!fragment.changeRewindInterval(increase)) return

        fragment.changingInterval()
        fragment.clearData()

        // PixFragment.show takes player time for live, which it shifts back to pix time.
        val time = if (PixFragment.isVod()) pix.time else pix.time + AppConfig.getTimeShiftMS()
        fragment.show(PixFragment.getPixUrl().toString(), time, true, PixFragment.getVodDuration(),
                activity as PixFragment.PixItemClickCallback)
    }

    /**
     * "HH:mm:ss": the position in the video for VOD, the local time of day for live.
     */
    private fun timeText(time: Long): String {
        if (PixFragment.isVod()) {
            val seconds = TimeUnit.MILLISECONDS.toSeconds(time)
            return Util.format02((seconds / 3600).toInt()) + ":" + Util.format02((seconds / 60 % 60).toInt()) +
                    ":" + Util.format02((seconds % 60).toInt())
        }
        val t = Time.getTime(time + Time.getTimeZone())
        return Util.format02(t[0]) + ":" + Util.format02(t[1]) + ":" + Util.format02(t[5])
    }
}
