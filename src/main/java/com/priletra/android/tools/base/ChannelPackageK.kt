/*
 * Models a channel's access package: play may be disabled, limited to a preview or unlimited,
 * along with the action the user must take and a localized message. A preview countdown posts this
 * Runnable on a Handler; its first run tells the callback the preview ended and starts a 15-minute
 * lockout, and a second run clears it. isAllowed decides whether a channel switch is blocked. For
 * limited packages, it also starts a background fetch of the package message, and the callback is
 * notified on the UI thread.
 */
package com.priletra.android.tools.base

import android.os.Handler
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.priletra.android.tools.Language
import com.priletra.android.tools.Net
import com.priletra.android.tools.Priletra
import com.priletra.android.tools.Util
import com.priletra.android.tools.config.AppConfig

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class ChannelPackageK : Runnable {

    var messageId: Int = 0
    private var callback:Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * True only when setPlayTimeOut stored 0, meaning it was given zero or a negative value.
     */
    fun cantPlay() = playTimeOut == TYPE_PLAY_DISABLED.toLong()

    /**
     * Tests the stored value, which is already in milliseconds, so a 30-second preview stored as
     * 30000 counts as limited.
     */
    fun isLimited() : Boolean = playTimeOut < TYPE_PLAY && playTimeOut > TYPE_PLAY_DISABLED

    private var actionType: Int = 0

    fun setActionType(actionType: Int) {
        this.actionType = actionType
    }

    fun hasPreviewIcon() = iconType == ICON_TYPE_PREVIEW

    var iconType: Int = 0

    // Values inside the limit are preview seconds; zero or less disables play, larger values mean unlimited
    fun setPlayTimeOut(playTimeOut: Long) {
        this.playTimeOut = playTimeOut
        // Example: 30 becomes 30000 ms, 0 or -5 becomes 0, and 1000000 or more becomes 1000000.
        this.playTimeOut = (if (playTimeOut < TYPE_PLAY && playTimeOut > TYPE_PLAY_DISABLED) TimeUnit.SECONDS.toMillis(playTimeOut) else if (playTimeOut < TYPE_PLAY) TYPE_PLAY_DISABLED.toLong() else TYPE_PLAY.toLong())
    }

    private var playTimeOut: Long = 0

    private var channel: Channel? = null
    private var messageGEO: String? = null
    private var messageENG: String? = null

    fun setChannel(channel: Channel?) {
        this.channel = channel
    }

    fun setMessageGEO(messageGEO: String?) {
        this.messageGEO = messageGEO
    }

    fun setMessageENG(messageENG: String?) {
        this.messageENG = messageENG
    }

    /**
     * A null language falls back to the Georgian text; any value other than Language.Georgian's
     * string gives the English text.
     */
    fun getMessage(language: String?): String? = if (language == null) messageGEO else if (language == Language.Georgian.toString()) this.messageGEO else this.messageENG

    /**
     * cashChannelPackageMessage sets both texts, so this reports whether that fetch has completed.
     */
    fun isMessageLoaded() = messageENG != null && messageGEO != null

    private var timeOutHandler:Handler? = null

    /**
     * While the timer runs, this holds the start timestamp; after stopTimer it holds the remaining
     * milliseconds, and reset sets it to 0.
     */
    private var leftTime:Long = 0
    private var isTimerStopped:Boolean = false
    private var timeOut:Boolean = false

    fun isTimeOut() = timeOut

    /**
     * Also drops the callback, so nothing is notified until startTimer supplies a new one. Does
     * nothing during the lockout or when already stopped.
     */
    fun stopTimer() {
        callback = null
        if (!timeOut && !isTimerStopped) {

            if (timeOutHandler == null) {
                initHandler()
            }

            // Remaining time is the preview length minus elapsed time: with 30000 ms and 10000 ms
            // elapsed since the start stamp, 20000 is kept for the next startTimer.
            leftTime = playTimeOut - (System.currentTimeMillis() - leftTime)

            // A result above the full length means elapsed time was negative; it is treated as no
            // time left.
            if (leftTime > playTimeOut) {
                leftTime = TYPE_PLAY_DISABLED.toLong()
            }

            // Cancels the pending countdown so run does not fire while paused.
            timeOutHandler!!.removeCallbacks(this)
            timeOutHandler!!.removeMessages(0)

            isTimerStopped = true
        }
    }

    fun startTimer(callback:Callback?) {
        this.callback = callback

        // Resumes with the saved remainder when it is positive; otherwise starts the full preview
        // length.
        startTimer(if (isTimeLeft()) leftTime else playTimeOut)
    }

    private fun startTimer(time: Long) {
        isTimerStopped = false

        if (timeOutHandler == null) {
            initHandler()
        }

        // Stores the start time so stopTimer can work out the elapsed time.
        leftTime = System.currentTimeMillis()

        timeOutHandler!!.postDelayed(this, time)
    }

    private fun initHandler() {
        // A Handler built without arguments binds to the calling thread's Looper, so the first
        // timer call must come from a thread that has one.
        timeOutHandler = Handler()
    }

    private fun isTimeLeft(): Boolean {
        return leftTime > TYPE_PLAY_DISABLED
    }

    private fun reset() {
        timeOut = false
        leftTime = TYPE_PLAY_DISABLED.toLong()
    }

    /**
     * Marks the lockout and schedules this Runnable again after 15 minutes; that run sees timeOut
     * and calls reset.
     */
    private fun startLimitTimer() {
        timeOut = true

        if (timeOutHandler == null) {
            initHandler()
        }

        timeOutHandler!!.postDelayed(this, TIMEOUT_LIMIT)
    }

    fun needsPay(): Boolean {
        return actionType == TYPE_PAY
    }

    fun isForPurchase(): Boolean {
        return actionType == TYPE_PURCHASE
    }

    fun authorisationNeeded(): Boolean {
        return actionType == TYPE_AUTHORISATION_NEEDED
    }

    fun isAllowed(callback: Callback?, currentChannel: Channel?, surfaceView: SurfaceView?): Boolean {
        return isAllowed(callback, currentChannel, surfaceView?.holder)
    }

    /**
     * Returns true when playback must be blocked. It first pauses the timer of the package of the
     * channel being left, then reads the package of this object's channel, so setChannel must have
     * been called or channel!! throws.
     */
    fun isAllowed(callback: Callback?, currentChannel: Channel?, surfaceHolder: SurfaceHolder?): Boolean {

        currentChannel?.getPackage()?.stopTimer()
        val channelPackage = channel!!.getPackage()
        if (channelPackage != null && channelPackage.cantPlay()) {
            callback?.previewFinished()
            Util.clearImage(surfaceHolder)
            return true
        }

        // A limited package inside its lockout is blocked just like a disabled one.
        if (channelPackage != null && channelPackage.isLimited() && channelPackage.isTimeOut()) {

            callback?.previewFinished()
            Util.clearImage(surfaceHolder)
            return true
        }

        // Limited but not locked out: playback may go ahead, and the package message is fetched in
        // the background.
        if (channelPackage != null && channelPackage.isLimited()) {
            cashChannelPackageMessage(channel, false)
        }

        return false
    }

    companion object {

        /**
         * Lockout length after a preview ends: 15 minutes, or 900000 ms.
         */
        private val TIMEOUT_LIMIT = TimeUnit.MINUTES.toMillis(15)
        private const val ICON_TYPE_PREVIEW = 1
        private const val TYPE_AUTHORISATION_NEEDED = 2
        private const val TYPE_PAY = 3
        private const val TYPE_PLAY = 1000000

        private const val TYPE_PLAY_DISABLED = 0

        private const val TYPE_PURCHASE = 1
    }

    /**
     * The first run ends the preview and starts the lockout; the run posted by startLimitTimer
     * finds timeOut set and clears it.
     */
    override fun run() = if (timeOut) {
        reset()
    } else {
        startLimitTimer()

        // The elvis to Unit makes both branches Unit when callback is null, matching run's return
        // type.
        callback?.previewFinished() ?: Unit
    }

    /**
     * Writes the fetched message into the given channel's package, which need not be this object,
     * while completion goes to this object's callback.
     */
    fun cashChannelPackageMessage(channel: Channel?, showImmediately: Boolean) {

        if (channel == null) {
            Util.log("returned channel package json contains some error: ")
            return
        }

        doAsync {
            try {
                val channelPackage = channel.getPackage()!!

                // Queries the middleware's get-message method with this package's messageId.
                val response =
                    Net.getStringFromUrl(AppConfig.getMiddlewareUrl() + "?m=get-message&id=" + channelPackage.messageId, null)

                val json = JSONObject(response)

                val error = Priletra.isError(json)

                // If Priletra.isError reports a non-empty error, the load stops and the message
                // fields stay unchanged.
                if (!Util.isEmptyOrNull(error)) {
                    Util.log("returned " + channel.name + " channel package json contains some error: " + error)
                    return@doAsync
                }

                val data = json.getJSONObject("data")

                channelPackage.setMessageGEO(data.getString("valueGeo"))
                channelPackage.setMessageENG(data.getString("valueEng"))
                channelPackage.setActionType(data.getInt("type"))

                // Switches to the UI thread before calling the callback, which stopTimer may have
                // cleared in the meantime.
                uiThread {
                    if (callback != null) {
                        callback?.packageMessageLoaded(showImmediately)
                    }
                }
            } catch (e: Exception) {
                Util.log("returned " + channel.name + " channel package json contains some error: " + e.toString())
            }
        }
    }

    /**
     * Receives the end-of-preview signal from run or isAllowed, and the result of a message fetch.
     */
    interface Callback {
        fun previewFinished()
        fun packageMessageLoaded(showImmediately: Boolean)
    }
}
