package com.priletra.android.client.lib;

import android.util.Log;

import androidx.annotation.Keep;

/**
 * Native library functions
 */
@SuppressWarnings({"SameParameterValue", "JniMissingFunction", "unused", "WeakerAccess"})
class PriletraNative {

    static {
        // Runs once, when the class is first used. A load failure is reported and swallowed, so
        // class initialization still completes and every later native call throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("PriletraAndroidClientLib");
        } catch (UnsatisfiedLinkError linkError) {
            // The IPTV singleton is tried first, and handleError falls back to the OTT one. If
            // neither exists yet, the load failure reaches no client callback.
            handleError(linkError, PriletraIptv.getInstance());
        }
    }

    // Track type codes returned by GetCurrentAudioTrackType. PriletraLib.getAudioMimeType accepts
    // only these two.
    public static final int QAUDIO_MP3 = 1;
    public static final int QAUDIO_AAC = 2;

    // Return codes of libCallback, handed back to native code.
    public static final int QAUD_CONTINUE = 1;
    public static final int QAUD_STOP = 2;
    public static final int QAUD_USENEXT = 3;

    // Event reasons received by libCallback and passed on to PriletraLib.handleCallBack.
    // QAPID_LASTGOPPLAYED is never passed on unchanged.
    public static final int QAPID_LIVEREACHED = 1;
    public static final int QAPID_NORECORDING = 2;
    public static final int QAPID_TIMEOUT = 3;
    public static final int QAPID_NODATA = 4;
    public static final int QAPID_LASTGOPPLAYED = 5;
    public static final int QAPID_CONNECT_FAILED = 6;
    public static final int QAPID_CONNECT_TIMEOUT = 7;

    // The recursion goes at most one level deep, because the second call always passes a non-null
    // instance.
    static void handleError(UnsatisfiedLinkError linkError, PriletraLib priletraLib) {
        if (priletraLib != null) {
            priletraLib.callBack.unsatisfiedLinkError(linkError);
        } else if (PriletraOtt.getInstance() != null) {
            handleError(linkError, PriletraOtt.getInstance());
        }
    }

    /**
     * Translates native log messages to the client.
     *
     * @param message Log message.
     */
    @Keep
    public static void logCallback(String message) {
        // Every native log line goes to logcat under "[LIBCB]" before PriletraLib.log forwards it to
        // a client callback, if one exists.
        Log.i("[LIBCB]", message);
        PriletraLib.log(message);
    }

    /**
     * Main entry point for Priletra native library to handle events
     *
     * @param reason           event reason
     * @param timestamp        playback point ts value
     * @param direction        direction of playback 0 : backward, non-zero : forward
     * @param source           event source/target
     * @param lastTime         last decoded time
     * @param lastGOP          last decoded GOP time
     * @param requestTime      time in which seeking operation takes back. (backward)
     * @param nearestTime      nearest possible time suggested by server side. (backward)
     * @param nearestGOP       nearest possible time suggested by server side. (backward)
     * @param separationOnLive time separation on live stream (forward)
     * @param user             true if user driven, false if occurs automatically
     * @return Message type indicator for native code
     */
    @Keep
    public static int libCallback(int reason, long timestamp, int direction, int source, String lastTime, String lastGOP, String requestTime, String nearestTime, String nearestGOP, String separationOnLive, boolean user) {
        // The switch below overwrites this in every branch, so native code always receives the
        // value chosen for the given reason.
        int ret = QAUD_CONTINUE;
        String dirstr = "B"; // backward
        if (direction != 0) dirstr = "F"; // forward
        String userstr = "N"; // not user requested
        if (user) userstr = "Y";
        boolean toClient = false;
        boolean display = true;
        switch (reason) {
            // Reaching live is only logged here and never forwarded. CallBack.liveReached
            // therefore fires solely through the last-GOP remapping below.
            case QAPID_LIVEREACHED: {
                Log.i("[LIBCB]", "Live reached - Last time: " + lastTime);
                ret = QAUD_STOP;
                break;
            }
            case QAPID_NORECORDING: {
                Log.i("[LIBCB]", "No recording - Last time: " + lastTime + " / Nearest continue time: " + nearestTime + " / Live diff: " + separationOnLive);
                // The event stays silent and continues only when nearestGOP is "N/A" and
                // separationOnLive is "LIVE" together. Any other pair, including null strings, is
                // forwarded with QAUD_USENEXT. For example, nearestGOP "N/A" with a separation
                // other than "LIVE" still reaches noRecording.
                if (!"N/A".equals(nearestGOP) || !"LIVE".equals(separationOnLive)) {
                    toClient = true;
                    ret = QAUD_USENEXT;
                } else {
                    ret = QAUD_CONTINUE;
                }
                break;
            }
            // The client is told about the timeout, but native code is asked to continue.
            case QAPID_TIMEOUT: {
                Log.i("[LIBCB]", "Timeout or connection error, Last time: " + lastTime);
                toClient = true;
                ret = QAUD_CONTINUE;
                break;
            }
            case QAPID_NODATA: {
                Log.i("[LIBCB]", "No data received from server");
                toClient = true;
                ret = QAUD_STOP;
                break;
            }
            // Detail logging is suppressed, and the client receives QAPID_LIVEREACHED instead,
            // because PriletraLib.handleCallBack has no case for this reason.
            case QAPID_LASTGOPPLAYED: {
                Log.i("[LIBCB]", "Last GOP played");
                toClient = true;
                ret = QAUD_STOP;
                display = false;
                // reported to the client as live reached
                reason = QAPID_LIVEREACHED;
                break;
            }
            case QAPID_CONNECT_FAILED: {
                Log.i("[LIBCB]", "Server connection failed");
                toClient = true;
                ret = QAUD_STOP;
                break;
            }
            case QAPID_CONNECT_TIMEOUT: {
                Log.i("[LIBCB]", "Server connection timed out");
                toClient = true;
                ret = QAUD_STOP;
                break;
            }
            // Unknown reasons are forwarded, but PriletraLib.handleCallBack has no case for them, so
            // the client sees nothing. Native code gets QAUD_USENEXT.
            default: {
                Log.i("[LIBCB]", "Unknown error point");
                toClient = true;
                ret = QAUD_USENEXT;
            }
        }
        // Only the last-GOP case turns this off, so the reason logged here is always the one
        // native code sent, never the remapped one.
        if (display) {
            Log.i("[LIBCB]", "OTT attention callback with reason (" + reason + "), ret(" + ret + ")");
            Log.i("[LIBCB]", "Params #1 D(" + dirstr + "), S(" + source + "), U(" + userstr + ")");
            Log.i("[LIBCB]", "Params #2 LT(" + lastTime + "), LG(" + lastGOP + "), RG(" + requestTime + "), LD(" + separationOnLive + ")");
            Log.i("[LIBCB]", "Params #3 NT(" + nearestTime + "), NG(" + nearestGOP + ")");
        }
        // The possibly remapped reason is sent along with only lastTime and nearestTime. The other
        // parameters are used for logging alone.
        if (toClient) {
            PriletraLib.handleCallBack(reason, lastTime, nearestTime);
        }
        return ret;
    }

    /**
     * Used to understand if log callback is enabled.
     *
     * @return true if enabled.
     */
    @Keep
    public static boolean IsLogCallbackEnabled() {
        // Fixed to true. @Keep stops code shrinking from removing or renaming it, so the name
        // stays reachable from native code.
        return true;
    }

    /**
     * Used to understand if lib callback is enabled.
     *
     * @return true if enabled.
     */
    @Keep
    public static boolean IsLibCallbackEnabled() {
        // Fixed to true, kept from shrinking in the same way as IsLogCallbackEnabled.
        return true;
    }

    /**
     * Setup Priletra native library.
     */
    @Keep
    public static void Startup() {
        // StartPriletraOTT starts or restarts the OTT component. That is why PriletraLib.start calls
        // this only when PriletraOTTInitialized reports false.
        StartPriletraOTT();
    }

    /**
     * Check if IPTV streaming has started.
     *
     * @return true if streaming has started.
     */
    public static native boolean IsPlaying();

    /**
     * Enable streaming feature for the requested channel.
     *
     * @param channel  requested channel id.
     * @param time     requested timestamp.
     * @param mcastIP  requested multicast IP if available.
     * @param protoStr stream protocol.
     */
    public static native void TuneToChannel(int channel, long time, String mcastIP, int protoStr);

    /**
     * Enter media server IP into the native lib.
     *
     * @param serverIP media server IP
     * @param threads  how many thread(s) native lib policy will use
     */
    public static native void OptionsSetV3Server(String serverIP, int threads);

    /**
     * Clears all tracking of server IPs in the native library.
     */
    public static native void OptionsClearServers();

    /**
     * Adds a media server IP into the native library. Prior to adding any further IPs, first call
     * OptionsClearServers().
     *
     * @param serverIP media server IP address.
     */
    public static native void OptionsAddServer(String serverIP);

    /**
     * Sets the base port and number of available ports for the media server.
     *
     * @param basePort base port
     * @param ports    number of ports
     */
    public static native void OptionsSetPorts(int basePort, int ports);

    /**
     * Return the current predicted occupancy of the elementary stream buffer, as a percentage
     * of the buffer size.
     *
     * @return link quality in 0-100 percent range
     */
    public static native int GetLinkQuality();

    /**
     * Return the link quality threshold level.
     *
     * @return threshold level
     */
    public static native int GetSwitchLevel();

    /**
     * Sets the link quality threshold level.
     *
     * @param level threshold level
     */
    public static native void SetSwitchLevel(int level);

    /**
     * Return the current bitrate that the Priletra native library is delivering the elementary stream at.
     *
     * @return current bitrate in bits/second
     */
    public static native int GetBitrate();

    /**
     * This method will force stop PriletraOtt library.
     */
    public static native void StopPriletraOTT();

    /**
     * @return video NAL size
     */
    public static native int GetVideoNALSize();

    /**
     * Get the video height dimension based on video data. This will be available after video frame
     * decoding has taken place.
     *
     * @return video height in pixels
     */
    public static native int GetVideoHeight();

    /**
     * Get the video width dimension based on video data. This will be available after video frame
     * decoding has taken place.
     *
     * @return video width in pixels
     */
    public static native int GetVideoWidth();

    /**
     * Get the video aspect ratio. This will be available after video frame decoding has taken place.
     *
     * @return aspect ratio.
     */
    public static native float GetVideoAspectRatio();

    /**
     * Get the video framerate. This will be available after video frame decoding has taken place.
     *
     * @return video frame rate in frames per second.
     */
    public static native float GetVideoFrameRate();

    /**
     * Converts the source video frame into the destination buffer using the desired format and
     * dimensions.
     *
     * @param src       source video buffer pointer
     * @param srcWidth  source video width pixels
     * @param srcHeight source video height pixels
     * @param srcStride source video stride pixels
     * @param dstFormat desired output format
     * @param dstWidth  desired video width pixels
     * @param dstHeight desired video height pixels
     * @param dstStride desired video stride pixels
     * @param dst       variable to write result
     * @return conversion result
     */
    public static native boolean Convert(byte[] src, int srcWidth, int srcHeight, int srcStride, int dstFormat, int dstWidth, int dstHeight, int dstStride, byte[] dst);

    /**
     * Starts/restarts the OTT component of Priletra player
     */
    public static native void StartPriletraOTT();

    /**
     * @return status of PriletraOtt lib is initialized or not.
     */
    public static native boolean PriletraOTTInitialized();

    /**
     * Set audio track to use.
     *
     * @param index index of audio track.
     */
    public static native void SetCurrentAudioTrack(int index);

    /**
     * @return current audio track index.
     */
    public static native int GetCurrentAudioTrack();

    /**
     * @return Current audio track data type. 1 : MP3, 2 : AAC
     */
    public static native int GetCurrentAudioTrackType();

    /**
     * @return audio track(s) count
     */
    public static native int GetAudioTrackCount();

    /**
     * Gets a specific track type
     *
     * @param index index of track
     * @return track type
     */
    public static native int GetAudioTrackType(int index);

    /**
     * Gets a specific track language
     *
     * @param index index of track
     * @return track language
     */
    public static native int GetAudioTrackLanguage(int index);

    public static native int GetLangIDByShortName(String shortName);

    public static native String HSCGetLangDescByID(int id);

    /**
     * @return list of available bitrates.
     */
    public static native String GetBitrateList();

    /**
     * @return list of available bitrates as JSON.
     */
    public static native String GetBitrateListJSON();

    /**
     * Get the MP3 audio track data layer (level). This will be available after audio frame
     * decoding has taken place.
     *
     * @return 1, 2, or 3.
     */
    public static native int GetCurrentAudioTrackMP3Layer();

    /**
     * Get the audio track data sample rate. This will be available after audio frame
     * decoding has taken place.
     *
     * @return sample rate
     */
    public static native int GetCurrentAudioTrackSampleRate();

    /**
     * Get the audio track data frame length This will be available after a fully decoded audio frame
     * was written.
     *
     * @return frame length
     */
    public static native int GetCurrentAudioTrackFrameLength();

    /**
     * Get if current audio track is stereo or not. This will be available after audio frame
     * decoding has taken place.
     *
     * @return 0 is for mono, non-zero for stereo.
     */
    public static native int GetCurrentAudioTrackStereo();

    /**
     * Get the last NOW visible time.
     *
     * @return last visible time.
     */
    public static native long GetVisibleTime();

    /**
     * Sets the last NOW visible time.
     *
     * @param time now visible time
     */
    public static native void SetVisibleTime(long time);

    /**
     * Get the nearest visible time.
     *
     * @return nearest time
     */
    public static native long GetNearestGOPTime();

    /**
     * Get a timestamp of starting last visible GOP, record ts value
     *
     * @return timestamp of last visible GOP start
     */
    public static native long GetLastVisibleGOPTime();

    /**
     * Get PTS of the last GOP
     *
     * @return pts
     */
    public static native long GetLastGOPPTS();

    /**
     * Checks whether a new video stream has started.
     *
     * @return new video flag state
     */
    public static native boolean NewVideoFlag();

    /**
     * Clear video buffer and flags.
     */
    public static native void ClearNewVideoFlag();

    /**
     * Checks whether a new audio stream has started.
     *
     * @return new audio flag state
     */
    public static native boolean NewAudioFlag();

    /**
     * Clear audio buffer and flags.
     */
    public static native void ClearNewAudioFlag();

    /**
     * @return true if waiting for PTS
     */
    public static native boolean WaitingPTS();

    /**
     * @return playback pause state
     */
    public static native boolean IsPlaybackPaused();

    /**
     * @param video true for video, false for audio
     * @return PES data directly from native side
     */
    public static native long GetPESDataDirect(boolean video);

    /**
     * @param video true for video, false for audio
     * @return pes data size
     */
    public static native int GetPESDataSize(boolean video);

    /**
     * @param video true for video, false for audio
     * @return pes data
     */
    public static native byte[] GetPESData(boolean video);

    /**
     * @param video true for video, false for audio
     * @return pes pts
     */
    public static native long GetPESPTS(boolean video);

    /**
     * Marks the given amount of PES data as used.
     *
     * @param video set pes buffer type
     * @param size  used size
     */
    public static native void PESUsed(boolean video, long size);

    /**
     * The API offers the information if a PES buffer is ready.
     *
     * @param video true for video, false for audio
     * @return true if a data is ready
     */
    public static native boolean PESReady(boolean video);

    /**
     * Updates the now playing video PTS.
     */
    public static native void UpdateVisiblePTS(long timestamp);

    /**
     * Checks whether the PES has been decoded.
     *
     * @param video true for video, false for audio
     * @return true if decoded
     */
    public static native boolean PESDecoded(boolean video);

    /**
     * Advances to the next PES.
     *
     * @param video true for video, false for audio
     */
    public static native void PESAdvance(boolean video);

    /**
     * Return the CSD0 data ptr byte[]
     */
    public static native byte[] GetCSD0();

    /**
     * Return the CSD1 data ptr byte[]
     */
    public static native byte[] GetCSD1();

    /**
     * Return the CSD2 data ptr byte[]
     */
    public static native byte[] GetCSD2();

    /**
     * Video decoder type of the playback. 1 : MPEG2, 2 : HEVC, otherwise AVC
     */
    public static native int GetVideoDecoder();

    /**
     * Sets maximum bitrate
     */
    public static native void SetMaxBitrate(long bitrate);

    /**
     * Gets maximum bitrate
     */
    public static native long GetMaxBitrate();

    /**
     * Sets start bitrate
     *
     * @param bitrate Start bitrate
     */
    public static native void SetStartBitrate(long bitrate);

    /**
     * Gets start bitrate
     */
    public static native long GetStartBitrate();

    /**
     * Gets last channel change time
     */
    public static native long GetLastCCTime();

    /**
     * Sets FCC server address and port
     */
    public static native void SetFCCAddr(String ipaddr, int port);

    /**
     * Pause streaming feature
     */
    public static native void SwitchToPause();

    /**
     * Stop streaming feature
     */
    public static native void SwitchToIdle();

    /**
     * Start streaming feature
     */
    public static native void SwitchToPlay();

    /**
     * Start streaming feature.
     */
    public static native void SwitchToPlayDual(boolean b_back);

    /**
     * Backward Jump streaming feature
     */
    public static native void SwitchToFB();

    /**
     * Forward Jump streaming feature
     */
    public static native void SwitchToFF();

    /**
     * Forward jump streaming feature.
     * nx : Jump time (second)
     */
    public static native void SwitchToFFX(long nx);

    /**
     * Backward jump streaming feature.
     * nx : Jump time (second)
     */
    public static native void SwitchToFBX(long nx);

    /**
     * Gets AV sync state
     */
    public static native boolean GetAvPESSynchronize();

    /**
     * Sets AV sync state
     */
    public static native void SetAvPESSynchronize(boolean state);

    /**
     * Gets AV buffering state
     */
    public static native boolean GetAvPESBuffering();

    /**
     * Sets AV buffering state
     */
    public static native void SetAvPESBuffering(boolean state);

    /**
     * Use AV re-sync
     */
    public static native void IssueAVResync();

    public static native void ClearPlaybackStatus();

    public static native int GetPlaybackStatus();

    /**
     * Enables or disables audio predecoding.
     * @param state if true then enabled or not
     */
    public static native void SetAudioPredecode(boolean state);
    /**
     * Is audio predecoding selected.
     * @return state
     */
    public static native boolean GetAudioPredecode();

    /**
     * This method is used to understand the current frame was a key frame or not.
     * @return if current frame is a key frame returns true, otherwise false.
     */
    public static native boolean GetPESKF();

    public static native int GetReceiverMode();

    public static native int GetMode();

    public static native int GetCurrentSub();

    // PriletraOtt.isMultiPipeMode treats only 1 as enabled. Any other value, including other non-zero
    // ones, reads as disabled.
    public static native int GetMultiPipeMode();

    public static native void MultiPipeMode(boolean state);

    public static native void LowLatencyMode(boolean state);

    // Same rule as GetMultiPipeMode: PriletraOtt.isLowLatencyMode treats only 1 as enabled.
    public static native int GetLowLatencyMode();

    public static native int GetRoundTripTime();

    public static native void FCCDefaultChannelBitrate(int bitrate);

    public static native void FCCDefaultChannelVBR(int vbr);

    public static native void FCCMaxLiveWaitTime(int secs);

    public static native void FCCNoSignalTimeLimit(int secs);

    public static native void FCCFetchMultiplayer(double rate);

    public static native void FCCLineBandwidthOverride(int lineBandwidth);

    public static native void FCCFetchExtraPackets(int packets);

    public static native void FCCRecoveryProcentage(int recoverypercent);

    public static native void FCCShaperPeriodSecs(int secs);

    public static native void FCCRecbufSizeSeconds(double secs);

    public static native void FCCDetectorPartSize(int packets);

    public static native void FCCPrebufPartSize(int packets);

    public static native void FCCCloseFetchIfNoLive(int flag);

    public static native void FCCVerbose(int flag);

    public static native int GetClosedConnects();

    public static native int GetActiveConnects();

}
