package com.priletra.android.generic.tv.app.home.vod.player;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.priletra.android.tools.Util;

import java.io.IOException;

/**
 * Takes the player events that QExoPlayer's Player.EventListener does not get. The state changes
 * (buffering, ready, ended) reach PlayerActivity through QExoPlayer and are not repeated here.
 */
public class ExoAnalyticsListener implements AnalyticsListener {

    private final PlayerActivity playerActivity;

    ExoAnalyticsListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    /**
     * Called after each start or seek once the video shows its first new frame, so the frame shown
     * during pix rewinding can go.
     */
    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        playerActivity.isActuallyPlaying();
    }

    /**
     * A failed manifest, segment or licence load. The player retries or fails on its own; this is
     * only logged.
     */
    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Util.log("exoplayer load error => uri[" + loadEventInfo.uri + "]   error[" + error + "]   canceled[" + wasCanceled + "]", Util.LogType.ERROR);
    }

    @Override
    public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
        Util.log("exoplayer drm error => " + error, Util.LogType.ERROR);
    }
}
