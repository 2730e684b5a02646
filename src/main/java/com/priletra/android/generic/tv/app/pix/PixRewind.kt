/*
 * Shows a stepping preview during fast rewind or fast forward by downloading one still image per
 * tick, from a URL built from url, the current position in seconds and a size/format suffix.
 * backward and forward set the direction and speed, record the start position once, and launch a
 * single background loop. Each pass of the loop fetches and decodes an image, posts it to the main
 * thread, waits 250 ms and moves currentTime by the step for the current speed. clear cancels the
 * loop, and reset returns the state to idle.
 */
package com.priletra.android.generic.tv.app.pix

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.vod.VodPixInfo
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Displays rewind preview using pix images.
 */
class PixRewind(private val imageView: ImageView, private val callback: Callback) {

    /**
     * Must be assigned before the first backward or forward call, because the loop reads it with
     * no check.
     */
    lateinit var url: String

    var vodPixInfo: VodPixInfo? = null
        set(value) {
            field = value
            // Recomputes the URL suffix on each assignment; assigning null keeps the previous
            // suffix.
            generateSizeAndFormat()
        }

    private var vodPixSizeAndFormat: String? = null

    @Volatile
    private var speed: Int = 2

    // Negative for backward, positive for forward, 0 when idle
    @Volatile
    private var direction: Int = 0

    /**
     * Position in ms of the image to request; 0 means unset, so the next rewind call takes
     * nowPlayingTime.
     */
    @Volatile
    private var currentTime: Long = 0

    private var job: Job? = null

    private fun isBackward(): Boolean = direction < 0

    private fun isForward(): Boolean = direction > 0

    fun backward(nowPlayingTime: Long) {
        rewind(::isBackward, -1, nowPlayingTime)
    }

    fun forward(nowPlayingTime: Long) {
        rewind(::isForward, 1, nowPlayingTime)
    }

    fun stop() {
        clear()
        callback.pixRewindStopped()
    }

    fun clear() {
        job?.cancel()
        job = null
    }

    fun reset() {
        synchronized(this) {
            direction = 0
            speed = 2
            currentTime = 0L
        }
    }

    private fun rewind(isDesiredDir: () -> Boolean, selectedDirection: Int, nowPlayingTime: Long) {
        if (isDesiredDir()) {
            // Repeated presses in the same direction double the speed 2, 4, 8, 16, 32; at 32 the
            // press returns early and pixRewindStarted is not called.
            if (speed >= 32) return
            speed *= 2
        } else {
            // A change of direction always restarts at speed 2.
            direction = selectedDirection
            speed = 2
        }
        callback.pixRewindStarted(speed, direction)
        synchronized(this) {
            if (currentTime == 0L) {
                currentTime = nowPlayingTime
            }
        }
        // Only one loop is started; later presses only change speed and direction, which the
        // running loop reads on each tick.
        if (job == null) {
            job = startJob()
        }
    }

    companion object {
        val speedMap = mapOf(
            2 to 10000,
            4 to 20000,
            8 to 40000,
            16 to 80000,
            32 to 160000
        )

        const val IMAGE_CHANGE_INTERVAL_MS = 250L
    }

    private fun startJob() = GlobalScope.launch(Dispatchers.IO) {
        while (isActive) {
            try {
                val imageFullUrl = StringBuilder(url)
                    .append(TimeUnit.MILLISECONDS.toSeconds(currentTime))
                    .append(vodPixSizeAndFormat)
                    .toString()

                val bitmap = URL(imageFullUrl).openStream().use { input -> BitmapFactory.decodeStream(input) }
                if (!isActive) break // Don't show the image if the job was already canceled
                showImage(bitmap, currentTime)
            } catch (e: Exception) {
                Util.log("Can not load pix rewind image: $e", Util.LogType.ERROR)
                // Captured so the main-thread callback reports the position that failed, even if
                // the loop has moved on by then.
                val timeToNotify = currentTime
                launch(Dispatchers.Main) {
                    if (!isActive) return@launch
                    callback.onPixTimeUpdate(timeToNotify)
                }
            }

            delay(IMAGE_CHANGE_INTERVAL_MS)

            if (!isActive) break

            // Example: at speed 8 backward, each 250 ms tick subtracts 40000 ms, so the preview
            // covers 160 s of video per second.
            synchronized(this@PixRewind) { currentTime += direction * speedMap[speed]!! }
        }
    }

    /**
     * Displays the bitmap and updates playback UI on the main thread.
     */
    internal fun showImage(bitmap: Bitmap, time: Long) {
        // Captures the loop's job so a queued update is dropped if that loop is cancelled before
        // it runs.
        val loopJob = job
        GlobalScope.launch(Dispatchers.Main) {
            if (loopJob?.isActive == false) return@launch
            imageView.setImageBitmap(bitmap)
            imageView.tag = time
            Util.show(imageView)
            callback.onPixTimeUpdate(time)
        }
    }

    private fun generateSizeAndFormat() {
        val pixInfo = vodPixInfo ?: return

        val format = if (pixInfo.formats.isEmpty()) "jpeg" else {
            if (pixInfo.formats.contains("webp")) "webp" else "jpeg"
        }
        val size = if (pixInfo.size.isEmpty()) "." else {
            // Example: formats containing "webp" with sizes lacking "Big" give "s.webp"; with
            // "Big" or an empty size list the result is ".webp".
            if (pixInfo.size.find { (name) -> name == "Big" } == null) "s." else "."
        }
        vodPixSizeAndFormat = size + format
    }

    interface Callback {
        fun onPixTimeUpdate(curTime: Long)

        fun pixRewindStarted(speed: Int, direction: Int)

        fun pixRewindStopped()
    }
}
