/*
 * Drives a single ExoPlayer for DRM-protected DASH playback inside the player activity and passes
 * player state back to that activity. The first tune call creates the track selector, the player
 * and the listeners, and every tune call builds a licensed DASH source from the content id and
 * prepares it at the requested position. Later calls reuse that same player. Control and time
 * methods do nothing or return zero until tune has created the player, and release clears it so
 * the next tune starts fresh. As the registered event listener, the class forwards buffering,
 * ready, ended and actual-playing events to the activity and logs errors.
 */
package com.priletra.android.generic.tv.app.home.vod.player;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.priletra.android.generic.tv.app.R;
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam;
import com.priletra.android.tools.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class QExoPlayer implements Player.EventListener {

    /**
     * Header names added to every DRM license request; their values are the session id and the
     * content id being tuned.
     */
    private static final String X_QRV_SID = "X-QRV-SID";
    private static final String X_QRV_Content_ID = "X-QRV-Content-ID";

    private static final String APP_NAME = "SilkTVGo";

    /**
     * The owning activity supplies the view, receives the state callbacks and gives the fallback
     * language for getCurrentLanguage.
     */
    private final PlayerActivity playerActivity;
    private final PlayerView playerView;

    /**
     * These three fields are null until the first tune and again after release.
     */
    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;

    /**
     * Computed once here and shared by the media and license HTTP data source factories.
     */
    private final String userAgentStr;

    QExoPlayer(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
        this.playerView = playerActivity.findViewById(R.id.qExoPlayer);
        // The built-in controller is off, so all playback control goes through the public methods
        // of this class.
        this.playerView.setUseController(false);
        userAgentStr = Util.getUserAgent(playerActivity, APP_NAME);
    }

    /**
     * Prepare exo player to play by specified contentId.
     * <p>
     * If exo player was not initialized yet, first creates the track selector (with the preferred audio language),
     * the player instance and attaches the listeners, then prepares the player for the media content.
     *
     * @param contentId [String] content id to play
     * @param seekTo    [Long] position to seek to before preparing
     * @param language  [String] language to setup audio track.
     */
    public void tune(String contentId, long seekTo, String language) {

        if (player == null) {

            trackSelector = new DefaultTrackSelector(playerActivity, new AdaptiveTrackSelection.Factory());
            // The preferred language is lower-cased before it is set, so "ENG" becomes "eng"; a
            // null language keeps the selector's default preference.
            if (language != null) {
                trackSelector.setParameters(trackSelector.getParameters().buildUpon().setPreferredAudioLanguage(language.toLowerCase()).build());
            }

            player = new SimpleExoPlayer.Builder(playerActivity).setTrackSelector(trackSelector).build();
            playerView.setPlayer(player);

            // Set before prepare, so playback begins as soon as the source reaches the ready
            // state.
            player.setPlayWhenReady(true);
            // Routes player events to the listener methods at the end of this class.
            player.addListener(this);

            mediaSource = buildMediaSource(contentId);

            if (mediaSource == null) {
                com.priletra.android.tools.Util.log("Can not prepare exo player, mediaSource is null");
            } else {
                player.seekTo(seekTo);
                // With resetPosition false, the seek above is kept as the start position, so the
                // content resumes at seekTo milliseconds rather than at zero.
                player.prepare(mediaSource, false, false);
            }

            player.addAnalyticsListener(new ExoAnalyticsListener(playerActivity));

        } else {

            // When the player already exists, the language argument is not applied; only
            // changeLanguage updates the audio preference after the first tune.
            mediaSource = buildMediaSource(contentId);
            if (mediaSource == null) {
                com.priletra.android.tools.Util.log("Can not prepare exo player, mediaSource is null");
                return;
            }
            player.seekTo(seekTo);
            player.prepare(mediaSource, false, false);
        }
    }

    /**
     * Any exception during setup is logged and turned into null, which tune treats as "do not
     * prepare".
     */
    private MediaSource buildMediaSource(String contentId) {
        try {

            final String SID_KEY = X_QRV_SID;
            final String SID_VALUE = SessionServerParam.getSessionId();
            final String CONTENT_ID_KEY = X_QRV_Content_ID;
            final String CONTENT_ID_VALUE = contentId;
            // Flat array of pairs: each even index holds a header name and the following odd index
            // holds its value.
            final String[] KRP = new String[]{SID_KEY, SID_VALUE, CONTENT_ID_KEY, CONTENT_ID_VALUE};

            HttpMediaDrmCallback drmCallback = createMediaDrmCallback(AppConfig.getWidevineUrl(), KRP);

            DefaultDrmSessionManager drmSessionManager;
            drmSessionManager = new DefaultDrmSessionManager.Builder().setMultiSession(false).build(drmCallback);
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgentStr);

            // The manifest URL is the configured base, then the content id, then "/output.mpd",
            // with no separator added. For example, id 123 gives <base>123/output.mpd.
            final String mediaURL = AppConfig.getMediaUrl() + contentId + "/output.mpd";
            com.priletra.android.tools.Util.log("buildMediaSource => " + mediaURL);

            return new DashMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManager(drmSessionManager)
                    .createMediaSource(Uri.parse(mediaURL));

        } catch (Exception e) {

            com.priletra.android.tools.Util.log("Problem in buildMediaSource => " + e.toString());
            return null;
        }
    }

    private HttpMediaDrmCallback createMediaDrmCallback(
            String licenseUrl, String[] keyRequestPropertiesArray) {

        DefaultHttpDataSourceFactory licenseDataSourceFactory =
                new DefaultHttpDataSourceFactory(userAgentStr);
        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(licenseUrl, licenseDataSourceFactory);
        if (keyRequestPropertiesArray == null) {
            return drmCallback;
        }

        // The bound of length - 1 skips a trailing name that has no value; the four-element array
        // sets two headers, at i = 0 and i = 2.
        for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
            drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
        }

        return drmCallback;
    }

    /**
     * Frees the player's resources and nulls every field, so a later tune rebuilds the player, the
     * track selector and the source.
     */
    public void release() {
        if (player != null) {
            player.release();
            mediaSource = null;
            trackSelector = null;
            player = null;
        }
    }

    public long getCurrentTime() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        // ExoPlayer reports C.TIME_UNSET until the duration is known; the value is 0 only when
        // there is no player.
        return player == null ? 0 : player.getDuration();
    }

    public void playPause() {
        // The toggle follows the actual playing state, not playWhenReady. While buffering the
        // player is not playing, so a toggle sets playWhenReady to true.
        if (player != null) player.setPlayWhenReady(!player.isPlaying());
    }

    public void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    public void play() {
        if (player != null) player.setPlayWhenReady(true);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        // Unlike release, this keeps the player instance, so tune can prepare a new source on it.
        if (player != null) player.stop();
    }

    public void tuneToTime(int milliseconds) {
        if (player != null) player.seekTo(milliseconds);
    }

    public void changeLanguage(String lan) {
        if (lan == null) return;
        // Only the preference changes; the selector then picks among the audio tracks already
        // loaded, in lower case as in tune.
        trackSelector.setParameters(trackSelector.getParameters().buildUpon().setPreferredAudioLanguage(lan.toLowerCase()).build());
    }

    /**
     * Get the languages of the current track groups.
     *
     * @return [List<String>] upper-cased languages of the first format of each track group
     */
    public List<String> getLanguages() {
        List<String> result = new ArrayList<>();

        // Groups of every type are scanned, so for example an English audio group and an English
        // text group give ["EN", "EN"].
        TrackGroupArray grArr = player.getCurrentTrackGroups();
        for (int i = 0; i < grArr.length; i++) {
            Format result_f = grArr.get(i).getFormat(0);
            if (!com.priletra.android.tools.Util.isEmptyOrNullOrNullStr(result_f.language))
                result.add((result_f.language).toUpperCase());
        }

        return result;
    }

    /**
     * Get current audio language, upper-cased; falls back to the activity's language when it is not known.
     *
     * @return [String] currently set audio language
     */
    public String getCurrentLanguage() {
        // Each of three cases falls back to the activity language: no player yet, no audio format
        // selected, or a format with no language tag.
        if (player == null) return getDefLang();
        if (player.getAudioFormat() == null) return getDefLang();
        if (player.getAudioFormat().language == null) return getDefLang();
        return (player.getAudioFormat().language).toUpperCase();
    }

    private String getDefLang() {
        return playerActivity.getLanguage().toUpperCase();
    }

    // --------------
    // exo listeners
    // --------------

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Only buffering, ready and ended reach the activity; idle is just logged.
        switch (playbackState) {
            case Player.STATE_IDLE:
                com.priletra.android.tools.Util.log("exoplayer state => STATE_IDLE");
                break;

            case Player.STATE_BUFFERING:
                playerActivity.bufferingData();
                break;

            case Player.STATE_READY:

                // STATE_READY comes back after each seek or rebuffer, so playbackStarted can be
                // called more than once per source.
                final long duration = player.getDuration();

                playerActivity.playbackStarted(duration);
                break;

            case Player.STATE_ENDED:
                playerActivity.playbackEnded();
                break;
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // The activity is told only when the player reports playing while it is still loading
        // data.
        if (isPlaying && player.isPlaying() && player.isLoading()) {
            playerActivity.isActuallyPlaying();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        // The strings stay empty for an unmatched type or a type with no cause, while the numeric
        // code is always logged.
        String type = "";
        String cause = "";

        switch (exception.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                type = "TYPE_SOURCE";
                break;

            case ExoPlaybackException.TYPE_RENDERER:
                type = "TYPE_RENDERER";
                cause = exception.getRendererException().getMessage();
                break;

            case ExoPlaybackException.TYPE_UNEXPECTED:
                type = "TYPE_UNEXPECTED";
                break;

            case ExoPlaybackException.TYPE_REMOTE:
                type = "TYPE_REMOTE";
                break;

            case 4: // ExoPlaybackException.TYPE_OUT_OF_MEMORY up to ExoPlayer 2.13; 2.14 has no such type
                type = "TYPE_OUT_OF_MEMORY";
                break;
        }

        String msg = "onPlayerError => type[" + type +
                "]   cause[" + cause +
                "]   typeCode[" + exception.type + "]";

        com.priletra.android.tools.Util.log(msg, com.priletra.android.tools.Util.LogType.ERROR);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onSeekProcessed() {
    }

}
