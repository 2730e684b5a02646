package com.priletra.android.client.lib;

import android.media.AudioFormat;

import java.util.Objects;

/**
 * Contains that methods and properties that are both used for Priletra IPTV and OTT clients.
 */
@SuppressWarnings("SameParameterValue")
abstract class PriletraLib {

    /**
     * Callback object for main application.
     */
    protected CallBack callBack;

    /**
     * Generic constructor for Priletra libraries.
     *
     * @param callBack Callback object for main application.
     */
    protected PriletraLib(CallBack callBack) throws NullPointerException {
        // Fails fast with CALLBACK_IS_NULL, so a freshly built instance always starts with a
        // callback.
        callBack = Objects.requireNonNull(callBack, ExceptionMessages.CALLBACK_IS_NULL);
        this.callBack = callBack;
    }

    /**
     * Setter method for callback object.
     *
     * @param newObject New callback object.
     */
    public void setCallBack(CallBack newObject) {
        // Unlike the constructor, this accepts null. After a null is set, log and handleCallBack
        // return without notifying anyone. PriletraOtt.getInstance(CallBack) calls this on every
        // request, so the most recent caller's callback replaces the earlier one.
        callBack = newObject;
    }

    /**
     * Since this class serves as the parent class for: PriletraIptv and PriletraOtt
     * adapter, it handles both of them. This method returns the existing object with "non null" value.
     */
    private static CallBack getCallBackObject(PriletraLib priletraLib) {
        // A non-null instance is used even when its callback is null. The IPTV singleton is
        // consulted only when no instance is passed, and null is returned when neither singleton
        // exists yet.
        if (priletraLib != null) {
            return priletraLib.callBack;
        } else if (PriletraIptv.getInstance() != null) {
            return PriletraIptv.getInstance().callBack;
        } else {
            return null;
        }
    }

    /**
     * Sends given log messages to CallBack.log method of the main application.
     *
     * @param message Log message.
     */
    public static void log(String message) {
        // Null messages are dropped before any callback lookup.
        if (message == null) return;

        // Static entry point: the OTT singleton takes precedence over the IPTV one, and messages
        // arriving before either exists are discarded.
        CallBack callBack = getCallBackObject(PriletraOtt.getInstance());

        if (callBack == null) return;

        callBack.log(message);
    }

    /**
     * Processes the given event info and based on event type it calls proper CallBack method(s) of
     * the main application.
     *
     * @param eventType Event type sent by native lib.
     * @param lastTime  Last playback time.
     * @param nearest   Nearest time.
     */
    public static void handleCallBack(int eventType, String lastTime, String nearest) {
        CallBack callBack = getCallBackObject(PriletraOtt.getInstance());

        if (callBack == null) return;

        // Reasons without a case here are dropped without reaching the client. That includes
        // QAPID_LASTGOPPLAYED and any unknown codes that libCallback forwards.
        // PriletraNative.libCallback remaps the last-GOP event to QAPID_LIVEREACHED before calling.
        // Only QAPID_NORECORDING uses the two time strings.
        switch (eventType) {
            case PriletraNative.QAPID_LIVEREACHED:
                callBack.liveReached();
                break;
            case PriletraNative.QAPID_NORECORDING:
                callBack.noRecording(lastTime, nearest);
                break;
            case PriletraNative.QAPID_TIMEOUT:
                callBack.networkTimeout();
                break;
            case PriletraNative.QAPID_NODATA:
                callBack.noData();
                break;
            case PriletraNative.QAPID_CONNECT_FAILED:
                callBack.connectionFailed();
                break;
            case PriletraNative.QAPID_CONNECT_TIMEOUT:
                callBack.connectionTimeout();
                break;

        }
    }


    /**
     * Starts Priletra library.
     */
    public void start() {
        // Startup is called only when native code is not yet initialized, so calling start() again
        // does not restart the OTT component. The loop below then spins on the calling thread,
        // with no sleep and no timeout, until native code reports itself initialized. The call
        // does not return before that.
        if (!PriletraNative.PriletraOTTInitialized())
            PriletraNative.Startup();

        while (!PriletraNative.PriletraOTTInitialized()) ;
    }

    /**
     * Stops Priletra library.
     */
    public void stop() {
        PriletraNative.StopPriletraOTT();
    }

    /**
     * Returns current bitrate from native library.
     *
     * @return Current bitrate from native library.
     */
    public int getCurrentBitrate() {
        return PriletraNative.GetBitrate();
    }

    /**
     * Returns now playing time converted from Priletra's time format.
     *
     * @return Now playing time converted from Priletra's time format.
     */
    public long getNowPlayingTime() {
        // Native visible time is in Priletra's format and is converted back here. setMediaServerTime
        // applies the opposite conversion.
        return Helper.convertPriletraToOrigin(PriletraNative.GetVisibleTime());
    }

    /**
     * Makes video go forward using a given increment in second(s).
     *
     * @param step Rewind step in second(s).
     */
    public void rewindForward(int step) {
        // The step in seconds is widened to the long the native call takes, and no range check is
        // made here.
        PriletraNative.SwitchToFFX(step);
    }

    /**
     * Makes video go backward using a given increment in second(s).
     *
     * @param step Rewind step in second(s).
     */
    public void rewindBackward(int step) {
        PriletraNative.SwitchToFBX(step);
    }


    /**
     * Returns maximum bitrate configured in native library.
     *
     * @return Maximum bitrate different from zero, otherwise returned value means that maximum
     * bitrate is not set yet.
     */
    public long getMaxBitrate() {
        return PriletraNative.GetMaxBitrate();
    }

    /**
     * Sets maximum bitrate configured in native library.
     * In order to get current maximum bitrate use getMaxBitrate instead.
     *
     * @param bitrate Maximum bitrate, should not be negative.
     */
    public void setMaxBitrate(int bitrate) throws IllegalArgumentException {
        // Only negatives are rejected and zero is passed through, unlike the PES size and time
        // setters, which also reject zero. The int is widened to the long the native setter takes.
        if (bitrate < 0) throw new IllegalArgumentException("Given bitrate " + ExceptionMessages.NUMBER_IS_NEGATIVE);

        PriletraNative.SetMaxBitrate(bitrate);
    }

    /**
     * Returns start bitrate configured in native library.
     *
     * @return Start bitrate different from zero, otherwise returned value means that start
     * bitrate is not set yet.
     */
    public long getStartBitrate() {
        return PriletraNative.GetStartBitrate();
    }

    /**
     * Sets start bitrate configured in native library.
     * In order to get current start bitrate use getStartBitrate instead.
     * Start bitrate should not be negative.
     */
    public void setStartBitrate(int bitrate) throws IllegalArgumentException {
        // Same rule as setMaxBitrate: zero is allowed and negatives are rejected.
        if (bitrate < 0) throw new IllegalArgumentException("Given bitrate " + ExceptionMessages.NUMBER_IS_NEGATIVE);

        PriletraNative.SetStartBitrate(bitrate);
    }

    /**
     * Makes player be on "pause" state.
     */
    public void pause() {
        PriletraNative.SwitchToPause();
    }

    /**
     * Makes player be on "idle" state.
     */
    public void goToIdle() {
        PriletraNative.SwitchToIdle();
    }

    /**
     * Starts playback at the beginning of the last GOP.
     */
    public void play() {
        PriletraNative.SwitchToPlay();
    }

    /**
     * Makes player be on "play" state.
     * This method should be mainly while switching from pause/idle to the play state.
     *
     * @param validatePts If it is true the playback starts from the playing time; otherwise, it starts from
     *                    the beginning of the last GOP.
     */
    public void play(boolean validatePts) {
        // true starts from the playing time. false starts from the beginning of the last GOP, the
        // same starting point as play().
        PriletraNative.SwitchToPlayDual(validatePts);
    }

    /**
     * Returns the last stream start time.
     *
     * @return The last stream start time.
     */
    public long getChannelChangeTime() {
        return PriletraNative.GetLastCCTime();
    }

    /**
     * Returns the current number of active connections.
     *
     * @return The current number of active connections.
     */
    public int getActiveConnectionsCount() {
        return PriletraNative.GetActiveConnects();
    }

    /**
     * Returns the current number of closed connections.
     *
     * @return The current number of closed connections.
     */
    public int getClosedConnectionsCount() {
        return PriletraNative.GetClosedConnects();
    }

    /**
     * Returns current round trip time.
     *
     * @return Current round trip time.
     */
    public int getRoundTripTime() {
        return PriletraNative.GetRoundTripTime();
    }

    public VideoMimeType getVideoMimeType() {
        // Decoder code 1 maps to MPEG2 and 2 maps to HEVC. Every other value, including zero and
        // codes not listed, falls back to AVC.
        int videoDecoder = PriletraNative.GetVideoDecoder();
        VideoMimeType videoMimeType = VideoMimeType.AVC;
        switch (videoDecoder) {
            case 1:
                videoMimeType = VideoMimeType.MPEG2;
                break;
            case 2:
                videoMimeType = VideoMimeType.HEVC;
                break;
        }

        return videoMimeType;
    }

    public int getVideoType() {
        return PriletraNative.GetVideoDecoder();
    }

    public boolean isAudioDecoded() {
        return PriletraNative.PESDecoded(false);
    }

    public boolean isVideoNew() {
        // Reading consumes the flag: after a true result it is cleared, so later calls return
        // false until native code raises it again. Nothing is cleared when the flag is already
        // false.
        boolean newVideoFlag = PriletraNative.NewVideoFlag();

        if (newVideoFlag) PriletraNative.ClearNewVideoFlag();

        return newVideoFlag;
    }

    public boolean isAudioNew() {
        // Same read-and-clear rule as isVideoNew, applied to the audio stream.
        boolean newAudioFlag = PriletraNative.NewAudioFlag();

        if (newAudioFlag) PriletraNative.ClearNewAudioFlag();

        return newAudioFlag;
    }

    /**
     * In all PES wrappers below, false selects the audio buffer and true selects the video buffer.
     */
    public boolean isAudioPesReady() {
        return PriletraNative.PESReady(false);
    }

    public boolean isVideoPesReady() {
        return PriletraNative.PESReady(true);
    }

    public void advanceAudioPes() {
        PriletraNative.PESAdvance(false);
    }

    public void advanceVideoPes() {
        PriletraNative.PESAdvance(true);
    }

    public int getAudioPesDataSize() {
        return PriletraNative.GetPESDataSize(false);
    }

    public int getVideoPesDataSize() {
        return PriletraNative.GetPESDataSize(true);
    }

    public long getAudioPesPts() {
        return PriletraNative.GetPESPTS(false);
    }

    public long getVideoPesPts() {
        return PriletraNative.GetPESPTS(true);
    }

    public byte[] getAudioPesData() {
        return PriletraNative.GetPESData(false);
    }

    public byte[] getVideoPesData() {
        return PriletraNative.GetPESData(true);
    }

    public long getVideoPesDataDirect() {
        return PriletraNative.GetPESDataDirect(true);
    }

    public void setUsedAudioPesSize(long usedSize) throws IllegalArgumentException {
        // Zero is rejected as well as negatives. The message is built by replacing the leading
        // "should", giving "Given audio pes size should not be less or equal to zero."
        if (usedSize <= 0) throw new IllegalArgumentException(ExceptionMessages.NUMBER_IS_INCORRECT
                .replace("should", "Given audio pes size should"));

        PriletraNative.PESUsed(false, usedSize);
    }

    public void IssueAVResync() {
        PriletraNative.IssueAVResync();
    }

    public boolean GetAvPESSynchronize() {
        return PriletraNative.GetAvPESSynchronize();
    }

    public void SetAvPESSynchronize(boolean enable) {
        PriletraNative.SetAvPESSynchronize(enable);
    }

    public boolean GetAvPESBuffering() {
        return PriletraNative.GetAvPESBuffering();
    }

    public void SetAvPESBuffering(boolean enable) {
        PriletraNative.SetAvPESBuffering(enable);
    }

    public void setUsedVideoPesSize(long usedSize) throws IllegalArgumentException {
        // Same rule as setUsedAudioPesSize, for the video buffer: zero and negative sizes never
        // reach native code.
        if (usedSize <= 0) throw new IllegalArgumentException(ExceptionMessages.NUMBER_IS_INCORRECT
                .replace("should", "Given video pes size should"));

        PriletraNative.PESUsed(true, usedSize);
    }

    public int getVideoWidth() {
        return PriletraNative.GetVideoWidth();
    }

    public int getVideoHeight() {
        return PriletraNative.GetVideoHeight();
    }

    public float getVideoAspectRatio() {
        return PriletraNative.GetVideoAspectRatio();
    }

    public float getVideoFrameRate() {
        return PriletraNative.GetVideoFrameRate();
    }

    public byte[] getCSD0() {
        return PriletraNative.GetCSD0();
    }

    public byte[] getCSD1() {
        return PriletraNative.GetCSD1();
    }

    public byte[] getCSD2() {
        return PriletraNative.GetCSD2();
    }

    /**
     * Always zero, matching setStatusCheckerInterval, which ignores its argument.
     */
    public long getStatusCheckerInterval() {
        return 0;
    }

    /**
     * Status checker is not used; this method has no effect.
     *
     * @param newInterval new interval
     */
    public void setStatusCheckerInterval(long newInterval) {
    }

    public void setNowPlayingVideoPts(long tsPTS) throws IllegalArgumentException {
        // Zero and negative PTS values are rejected. The value goes to native code as given, with
        // no time-format conversion, unlike setMediaServerTime.
        if (tsPTS <= 0) throw new IllegalArgumentException(ExceptionMessages.NUMBER_IS_INCORRECT
                .replace("should", "Given pts should"));

        PriletraNative.UpdateVisiblePTS(tsPTS);
    }

    public AudioMimeType getAudioMimeType() throws UnsupportedAudioException {
        int currentAudioTrackType = PriletraNative.GetCurrentAudioTrackType();
        AudioMimeType audioMimeType;
        // Only MP3 layers 1 to 3 and AAC are accepted, and AAC is always reported as LATM. Any
        // other track type or MP3 layer throws UnsupportedAudioException instead of returning a
        // default.
        switch (currentAudioTrackType) {
            case PriletraNative.QAUDIO_MP3:

                int currentAudioTrackMP3Layer = PriletraNative.GetCurrentAudioTrackMP3Layer();
                switch (currentAudioTrackMP3Layer) {
                    case 1:
                        audioMimeType = AudioMimeType.MPEG_L1;
                        break;

                    case 2:
                        audioMimeType = AudioMimeType.MPEG_L2;
                        break;

                    case 3:
                        audioMimeType = AudioMimeType.MPEG;
                        break;

                    default:
                        throw new UnsupportedAudioException();
                }
                break;

            case PriletraNative.QAUDIO_AAC:
                audioMimeType = AudioMimeType.MP4A_LATM;
                break;

            default:
                throw new UnsupportedAudioException();
        }

        return audioMimeType;
    }

    public int getCurrentAudioTrackSampleRate() {
        return PriletraNative.GetCurrentAudioTrackSampleRate();
    }

    public int getCurrentAudioTrackChannelType() {
        // Any non-zero native value maps to stereo whatever the channel count, and only zero maps
        // to mono.
        return (PriletraNative.GetCurrentAudioTrackStereo() != 0 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO);
    }

    public void setMediaServerTime(long mediaServerTime) throws IllegalArgumentException {
        // Rejects zero and negatives, then converts to Priletra's time format. getNowPlayingTime
        // applies the reverse conversion when reading.
        if (mediaServerTime <= 0) throw new IllegalArgumentException(ExceptionMessages.NUMBER_IS_INCORRECT
                .replace("should", "Given time should"));

        PriletraNative.SetVisibleTime(Helper.convertOriginalToPriletra(mediaServerTime));
    }

    public boolean isKeyFrameInPes() {
        return PriletraNative.GetPESKF();
    }

    public boolean waitingPTS() {
         return PriletraNative.WaitingPTS();
    }

    public boolean isPlaybackPaused(){
        return PriletraNative.IsPlaybackPaused();
    }

    public int getAudioTrackCount() {
        return PriletraNative.GetAudioTrackCount();
    }

    public int getAudioTrackType(int track) {
        return PriletraNative.GetAudioTrackType(track);
    }

    public int getAudioTrackLanguage(int track) {
        return PriletraNative.GetAudioTrackLanguage(track);
    }

    public void setCurrentAudioTrack(int track) {
        PriletraNative.SetCurrentAudioTrack(track);
    }

    public int getCurrentAudioTrack() {
        return PriletraNative.GetCurrentAudioTrack();
    }

    /**
     * Raw native code, compared against PriletraNative.QAUDIO_MP3 and PriletraNative.QAUDIO_AAC by
     * getAudioMimeType.
     */
    public int GetCurrentAudioTrackType() {return PriletraNative.GetCurrentAudioTrackType();}

    public int getLangIDByShortName(String shortName){return PriletraNative.GetLangIDByShortName(shortName);}

    public String HSCGetLangDescByID(int id){return PriletraNative.HSCGetLangDescByID(id);}

    public boolean getAudioPredecode() {
        return PriletraNative.GetAudioPredecode();
    }

    public void setAudioPredecode(boolean newValue) {
        PriletraNative.SetAudioPredecode(newValue);
    }

    /**
     * Callback object for handling error or warning type of events.
     */
    public interface CallBack {

        /**
         * Called when the native library could not be loaded.
         */
        void unsatisfiedLinkError(UnsatisfiedLinkError linkError);

        /**
         * Called when current playback reaches the live point.
         */
        void liveReached();

        /**
         * Called when there is no recording for the given time. Client side should handle this
         * situation by suggesting given nearest possible playback times.
         *
         * @param requestTime The time in which seeking operation takes back in time. (In time format implemented in the client side)
         * @param nearestTime Nearest possible time that is suggested by server side to go back to.
         */
        void noRecording(String requestTime, String nearestTime);

        /**
         * Called when lib has no data for given periods. In such a case, related MediaSource instance
         * should be prepared and a proper seek position should be set.
         */
        void networkTimeout();

        /**
         * Called when native library could not retrieve TS data from media server.
         */
        void noData();

        /**
         * Called when native library could not establish TCP connection to the TS Agent.
         */
        void connectionFailed();

        /**
         * Called when the connection to the server timed out.
         */
        void connectionTimeout();

        /**
         * Single entry point of native library to handle all logs through this client.
         *
         * @param message Log message.
         */
        void log(String message);

    }

    /**
     * Exception messages used by the library.
     */
    interface ExceptionMessages {
        String CALLBACK_IS_NULL = "Callback object should not be null";
        /**
         * Callers either prepend a subject or replace the leading "should", so this text must keep
         * starting with that word.
         */
        String NUMBER_IS_INCORRECT = "should not be less or equal to zero.";
        String NUMBER_IS_NEGATIVE = "should not be negative.";
        /**
         * Also used when the IP is empty, not only when it is null.
         */
        String IP_IS_NULL = "Ip should not be null";

    }

}
