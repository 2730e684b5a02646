/*
 * Decides whether a channel may play and times limited preview playback. setPlayTimeOut maps a
 * value in seconds to three states: disabled (0), unlimited (TYPE_PLAY) or a preview length in
 * milliseconds. isAllowed stops the previous channel's timer, refuses disabled or timed-out
 * packages, and otherwise starts the preview timer and fetches the package message in the
 * background. The package itself is the Runnable posted to one static Handler: the first run marks
 * the timeout, schedules a second run after TIMEOUT_LIMIT and tells the callback the preview
 * ended; the second run clears the timeout. leftTime holds the start timestamp while running and
 * the remaining milliseconds after stopTimer.
 */
package com.priletra.android.tools.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.priletra.android.tools.Language;
import com.priletra.android.tools.Net;
import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.config.AppConfig;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ChannelPackage implements Runnable  {

    /**
     * TYPE_PURCHASE and ICON_TYPE_PREVIEW share the value 1 but are compared against different
     * fields.
     */
    private static final int TYPE_PLAY_DISABLED = 0;
    private static final int ICON_TYPE_PREVIEW = 1;

    private static final int TYPE_PURCHASE = 1;
    private static final int TYPE_AUTHORISATION_NEEDED = 2;
    private static final int TYPE_PAY = 3;
    /**
     * Upper sentinel meaning unlimited play; it is stored as is, not converted to milliseconds.
     */
    private static final int TYPE_PLAY = 1000000;
    private static final long TIMEOUT_LIMIT = TimeUnit.MINUTES.toMillis(15);

    /**
     * Shared by all packages and created on first use; new Handler() binds to the calling thread's
     * Looper, so the first timer call must run on a thread that has one.
     */
    private static Handler timeOutHandler;
    private long playTimeOut;
    private boolean timeOut;
    private long leftTime;
    private boolean isTimerStopped;
    private int iconType, actionType;
    private String messageGEO, messageENG;
    private int messageId;
    private Callback callback;
    private Channel channel;

    /**
     * 30 becomes 30000 ms, 1000000 or more becomes the unlimited sentinel, and 0 or less disables
     * play; 999999 becomes 999999000 ms.
     */
    public void setPlayTimeOut(long time) {
        playTimeOut = time;
        if (time >= TYPE_PLAY) {
            playTimeOut = TYPE_PLAY;
        } else if (time <= TYPE_PLAY_DISABLED) {
            playTimeOut = TYPE_PLAY_DISABLED;
        } else {
            playTimeOut = TimeUnit.SECONDS.toMillis(time);
        }
    }

    public boolean cantPlay() {
        return playTimeOut == TYPE_PLAY_DISABLED;
    }

    public boolean isLimited() {
        // Limited means strictly between disabled and unlimited.
        return playTimeOut < TYPE_PLAY && playTimeOut > TYPE_PLAY_DISABLED;
    }

    public boolean hasPreviewIcon() {
        return iconType == ICON_TYPE_PREVIEW;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /**
     * A null language gives the Georgian text, and any language other than Georgian gives the
     * English text.
     */
    public String getMessage(String lang) {
        if (lang == null) {
            return messageGEO;
        }
        return lang.equals(Language.Georgian.toString()) ? messageGEO : messageENG;
    }

    public void setMessageGEO(String messageGEO) {
        this.messageGEO = messageGEO;
    }

    public void setMessageENG(String messageENG) {
        this.messageENG = messageENG;
    }

    /**
     * A positive leftTime left by stopTimer is the remaining time, so the preview resumes rather
     * than restarting; otherwise the full playTimeOut is used.
     */
    public void startTimer(Callback callback) {
        this.callback = callback;
        long timeOut = isTimeLeft() ? leftTime : playTimeOut;
        startTimer(timeOut);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Both texts must be set, since getMessage can return either.
     */
    public boolean isMessageLoaded() {
        return messageENG != null && messageGEO != null;
    }

    public boolean isForPurchase() {
        return actionType == TYPE_PURCHASE;
    }

    public boolean authorisationNeeded() {
        return actionType == TYPE_AUTHORISATION_NEEDED;
    }

    public boolean needsPay() {
        return actionType == TYPE_PAY;
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public int getIconType() {
        return iconType;
    }

    @Override
    public void run() {
        if (timeOut) {
            reset();
        } else {
            startLimitTimer();
            if (callback != null) {
                callback.previewFinished();
            }
        }
    }

    /**
     * Drops the callback, then turns the start timestamp in leftTime into the remaining time: a
     * 30000 ms preview stopped 12000 ms after start leaves 18000. Skipped when already stopped or
     * timed out, because leftTime would then no longer be a timestamp.
     */
    public void stopTimer() {
        callback = null;

        if (!timeOut && !isTimerStopped) {
            if (timeOutHandler == null) {
                initHandler();
            }

            long currentTime = System.currentTimeMillis();
            leftTime = playTimeOut - (currentTime - leftTime);

            // A negative elapsed time (device clock moved back) gives more than playTimeOut and is
            // reset to zero; a zero or negative result counts as no time left, so the next start
            // uses the full length.
            if (leftTime > playTimeOut) {
                leftTime = 0;
            }

            // Cancels this package's pending run on the shared handler.
            timeOutHandler.removeCallbacks(this);
            timeOutHandler.removeMessages(0);

            isTimerStopped = true;
        }
    }

    /**
     * The start timestamp stored in leftTime is what stopTimer measures elapsed time from.
     */
    private void startTimer(long timeOut) {
        isTimerStopped = false;

        if (timeOutHandler == null) {
            initHandler();
        }

        leftTime = System.currentTimeMillis();
        timeOutHandler.postDelayed(this, timeOut);
    }

    private void initHandler() {
        timeOutHandler = new Handler();
    }

    private boolean isTimeLeft() {
        return leftTime > 0;
    }

    private void reset() {
        timeOut = false;
        leftTime = 0;
    }

    /**
     * While timeOut is true, isAllowed refuses this package; the next run, after TIMEOUT_LIMIT (15
     * minutes), clears it through reset.
     */
    private void startLimitTimer() {
        timeOut = true;
        if (timeOutHandler == null) {
            initHandler();
        }
        timeOutHandler.postDelayed(this, TIMEOUT_LIMIT);
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * A null view passes a null holder on.
     */
    public boolean isAllowed(final ChannelPackage.Callback callback, final Channel prevChannel, final SurfaceView surfaceView) {
        SurfaceHolder holder = surfaceView != null ? surfaceView.getHolder() : null;
        return isAllowed(callback, prevChannel, holder);
    }

    /**
     * Returns true when playback is blocked and false when the caller may play. The channel must
     * be set (Channel.setPackage does this), and the package is read through it. The previous
     * channel's timer is stopped first so its remaining time is saved before this one starts.
     */
    public boolean isAllowed(final ChannelPackage.Callback callback, final Channel prevChannel, final SurfaceHolder holder) {
        if (prevChannel != null) {
            ChannelPackage prevChannelPackage = prevChannel.getPackage();
            if (prevChannelPackage != null) {
                prevChannelPackage.stopTimer();
            }
        }

        ChannelPackage channelPackage = channel.getPackage();
        if (channelPackage != null && channelPackage.cantPlay()) {
            if (callback != null) {
                callback.previewFinished();
            }
            Util.clearImage(holder);
            return true;
        }

        // Limited package whose preview already ended and is still inside the timeout window.
        if (channelPackage != null && channelPackage.isLimited() && channelPackage.isTimeOut()) {
            if (callback != null) {
                callback.previewFinished();
            }
            Util.clearImage(holder);
            return true;
        }

        // Unlimited packages reach here too but start no timer and fetch no message.
        if (channelPackage != null && channelPackage.isLimited()) {
            channelPackage.startTimer(callback);
            cashChannelPackageMessage(channel, false);
        }

        return false;
    }

    /**
     * Fetches the package message by its message id from the middleware. A server error or any
     * exception, including a null channel, is logged and leaves the texts unchanged. The callback
     * is still notified on the main thread, so isMessageLoaded tells whether the texts arrived.
     * Results are written to the channel's package, not necessarily to this instance.
     */
    public void cashChannelPackageMessage(final Channel channel, final boolean showImmediately) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    ChannelPackage channelPackage = channel.getPackage();
                    // Get data
                    JSONObject jsonObject = new JSONObject(Net.getStringFromUrl(
                            AppConfig.getMiddlewareUrl() + "?m=get-message&id=" + channelPackage.getMessageId(), null));
                    String err = Priletra.isError(jsonObject);
                    if (!Util.isEmptyOrNull(err)) {
                        if (channel != null) {
                            Util.log("returned " + channel.getName() + " channel package json contains some error: " + err);
                        } else {
                            Util.log("returned channel package json contains some error: " + err);
                        }

                        return null;
                    }
                    jsonObject = jsonObject.getJSONObject("data");
                    channelPackage.setMessageGEO(jsonObject.getString("valueGeo"));
                    channelPackage.setMessageENG(jsonObject.getString("valueEng"));
                    // The server's type decides isForPurchase, authorisationNeeded and needsPay.
                    channelPackage.setActionType(jsonObject.getInt("type"));
                } catch (Exception e) {
                    if (channel != null) {
                        Util.log("returned " + channel.getName() + " channel package json contains some error: " + e.toString());
                    } else {
                        Util.log("returned channel package json contains some error: " + e.toString());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (callback != null) {
                    callback.packageMessageLoaded(showImmediately);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Receives the end of a preview and the arrival of a package message; showImmediately passes
     * through the flag given to cashChannelPackageMessage.
     */
    public interface Callback {
        void previewFinished();
        void packageMessageLoaded(boolean showImmediately);
    }
}
