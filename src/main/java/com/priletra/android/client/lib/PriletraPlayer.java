package com.priletra.android.client.lib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * Singleton that connects a PriletraLib session to a video thread (MediaCodec or AmPlayer) and an
 * audio thread. Both threads are paced against one shared clock: mSTC is a 90 kHz PTS, and
 * mTimeBase is the uptime in microseconds at which that PTS was taken.
 */
public class PriletraPlayer {

    final static int  AUDIO_TYPE_INVALID = 0;
    final static int  AUDIO_TYPE_MP3 = 1;
    final static int  AUDIO_TYPE_AAC = 2;
    final static int  AUDIO_TYPE_AC3 = 3;

    private final String logTag = getClass().getSimpleName();

    /**
     * Events from the library session are forwarded unchanged by libCallback, except
     * BITRATECHANGED, which the video thread raises itself when the stream's picture size differs
     * from the decoder's.
     */
    public static enum ServerStatus {
        LIVEREACHED, NODATA , NORECORDING, NETWORKTIMEOUT, UNSATISFIEDLINKERROR, LOG, BITRATECHANGED, CONNECTIONFAILED, CONNECTIONTIMEOUT
    }

    /**
     * Reported through playerStatusCallback: STOP after each decoder teardown, PAUSE after a pause
     * completes, FORWARD, BACKWARD, LIVE or NORMAL when the first picture after a restart is
     * shown, and NEWAUDIOTRACK when an audio codec or track is created.
     */
    public static enum PlayerStatus {
        INIT, STOP, NORMAL , PAUSE, FORWARD, BACKWARD, LIVE, NEWAUDIOTRACK, VIDEOFORMATNOTSUPPORTED, VIDEOFORMATPROBLEMATIC
    }

    /**
     * Must be non-null; its methods are called from the video, audio and tuner threads, from
     * whatever thread calls the public methods, and from short-lived threads started only to
     * deliver a status.
     */
    public static interface PriletraPlayerCallBack {
        public void serverStatusCallback(ServerStatus serverStatus, Object...  messages);
        public void playerStatusCallback(PlayerStatus playerStatus, Object ... messages);
    }

    /**
     * Records which kind of library session the first tune created; it stays set until
     * deinitialize resets it to UNSET.
     */
    private enum PlayerType {
        UNSET, OTT, IPTV
    }

    /**
     * Parameter holder for the multicast variant; tune rejects it with IllegalArgumentException
     * before any of its fields are read.
     */
    public static class IPTVParams {

        protected String multicastIP;
        protected String multicastPort;
        protected String aquaIP;
        protected int    aquaPort;

        public String getMulticastIP() {
            return multicastIP;
        }

        public void setMulticastIP(String multicastIP) {
            this.multicastIP = multicastIP;
        }

        public String getMulticastPort() {
            return multicastPort;
        }

        public void setMulticastPort(String multicastPort) {
            this.multicastPort = multicastPort;
        }

        public String getAquaIP() {
            return aquaIP;
        }

        public void setAquaIP(String aquaIP) {
            this.aquaIP = aquaIP;
        }

        public int getAquaPort() {
            return aquaPort;
        }

        public void setAquaPort(int aquaPort) {
            this.aquaPort = aquaPort;
        }
    }

    /**
     * Connection and bitrate settings for an OTT tune. ChannelTuner reads the address and port
     * range on every tune, and reads startBitrate only while no positive bitrate has been sampled.
     */
    public static class OTTParams {
        protected String aquaIP;
        protected int aquaPortBase;
        protected int aquaPortCount;
        protected int connectionCount;

        protected int startBitrate;
        protected int maxBitrate;
        protected int networkThreshold;
        protected boolean multipipeMode;
        protected boolean lowLatencyMode;

        /**
         * Builds an instance by copying each value out of an OttParamsParser wrapped around json;
         * no value is checked here, so any defaults or validation come from that parser.
         */
        public static OTTParams parse(JSONObject json) {
            OTTParams params = new OTTParams();

            OttParamsParser parser = new OttParamsParser(json);
            params.setAquaIP(parser.getAquaIP());
            params.setAquaPortBase(parser.getAquaPortBase());
            params.setAquaPortCount(parser.getAquaPortCount());
            params.setConnectionCount(parser.getConnectionCount());
            params.setStartBitrate(parser.getStartBitrate());
            params.setMaxBitrate(parser.getMaxBitrate());
            params.setNetworkThreshold(parser.getNetworkThreshold());
            params.setMultipipeMode(parser.isMultipipeMode());
            params.setLowLatencyMode(parser.isLowLatencyMode());

            return params;
        }

        public String getAquaIP() {
            return aquaIP;
        }

        public void setAquaIP(String aquaIP) {
            this.aquaIP = aquaIP;
        }

        public int getAquaPortBase() {
            return aquaPortBase;
        }

        public void setAquaPortBase(int aquaPortBase) {
            this.aquaPortBase = aquaPortBase;
        }

        public int getAquaPortCount() {
            return aquaPortCount;
        }

        public void setAquaPortCount(int aquaPortCount) {
            this.aquaPortCount = aquaPortCount;
        }

        public int getConnectionCount() {
            return connectionCount;
        }

        public void setConnectionCount(int connectionCount) {
            this.connectionCount = connectionCount;
        }

        public int getStartBitrate() {
            return startBitrate;
        }

        public void setStartBitrate(int startBitrate) {
            this.startBitrate = startBitrate;
        }

        public int getMaxBitrate() {
            return maxBitrate;
        }

        public void setMaxBitrate(int maxBitrate) {
            this.maxBitrate = maxBitrate;
        }

        public int getNetworkThreshold() {
            return networkThreshold;
        }

        public void setNetworkThreshold(int networkThreshold) {
            this.networkThreshold = networkThreshold;
        }

        public boolean isMultipipeMode() {
            return multipipeMode;
        }

        public void setMultipipeMode(boolean multipipeMode) {
            this.multipipeMode = multipipeMode;
        }

        public boolean isLowLatencyMode() {
            return lowLatencyMode;
        }

        public void setLowLatencyMode(boolean lowLatencyMode) {
            this.lowLatencyMode = lowLatencyMode;
        }
    }

    /**
     * Snapshot of playback statistics returned by getInfo. Its fields are package-private and are
     * refilled on the same instance at each getInfo call.
     */
    public static class Info {

        /**
         * Receiver mode decoded from an integer code in getInfo; each constant's toString is a
         * display label.
         */
        public static enum ReceiverMode {

            NONE {
                @Override
                public String toString() {
                    return "None";
                }
            },
            LIVE {
                @Override
                public String toString() {
                    return "Live";
                }
            },
            TIME_SHIFT {
                @Override
                public String toString() {
                    return "Time shift";
                }
            },
            UNKNOWN {
                @Override
                public String toString() {
                    return "Unknown";
                }
            },
        }

        /**
         * Playback status decoded from an integer code in getInfo; each constant's toString is a
         * display label.
         */
        public static enum PlaybackStatus {

            DEFAULT {
                @Override
                public String toString() {
                    return "Default";
                }
            },
            LIVE_REACHED {
                @Override
                public String toString() {
                    return "Live reached";
                }
            },
            TIME_SHIFT {
                @Override
                public String toString() {
                    return "Time shift";
                }
            },
            NO_RECORDING {
                @Override
                public String toString() {
                    return "No recording";
                }
            },
            TIMEOUT {
                @Override
                public String toString() {
                    return "Timeout";
                }
            },
            NO_DATA {
                @Override
                public String toString() {
                    return "No data";
                }
            },
            UNKNOWN {
                @Override
                public String toString() {
                    return "Unknown";
                }
            },
        }

        /**
         * Size and channel-change time are copied from priletraLib on each getInfo call; the
         * remaining fields come from Debug and PriletraOtt.
         */
        int videoWidth;
        int videoHeight;
        double channelChangeTime;
        ReceiverMode receiverMode;
        PlaybackStatus playbackStatus;
        int activeConnectionsCount;
        int closedConnectionsCount;
        int currentBitrate;
        int linkQuality;
        String bitrateList;
        boolean lowLatencyMode;
        boolean multiPipeMode;

        public int getVideoWidth() {
            return videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public double getChannelChangeTime() {
            return channelChangeTime;
        }

        public ReceiverMode getReceiverMode() {
            return receiverMode;
        }

        public PlaybackStatus getPlaybackStatus() {
            return playbackStatus;
        }

        public int getActiveConnectionsCount() {
            return activeConnectionsCount;
        }

        public int getClosedConnectionsCount() {
            return closedConnectionsCount;
        }

        public int getCurrentBitrate() {
            return currentBitrate;
        }

        public int getLinkQuality() {
            return linkQuality;
        }

        public String getBitrateList() {
            return bitrateList;
        }

        public boolean isLowLatencyMode() {
            return lowLatencyMode;
        }

        public boolean isMultiPipeMode() {
            return multiPipeMode;
        }
    }

    /*STATIC MEMBERS*/
    static private PriletraPlayer player_instance;
    /**
     * Static, so the chosen session kind belongs to the class rather than to one call; only tune
     * moves it away from UNSET, and deinitialize puts it back.
     */
    static private PlayerType player_type = PlayerType.UNSET;
    /*---------*/
    private boolean                  forwardIsQueued;
    /**
     * This flag and forwardIsQueued mark a rewind that arrived while ccLock was held;
     * checkIfActionIsQueued replays it later using rewindSpeed.
     */
    private boolean                  backwardIsQueued;
    /**
     * Signed speed: positive for forward, negative for backward, so one field carries both the
     * direction for status reports and the magnitude to replay.
     */
    private int                rewindSpeed;
    private PriletraLib priletraLib;
    private PriletraIptv priletraIptv;
    private PriletraOtt priletraOtt;
    private PriletraLib.CallBack libCallback;
    private PriletraPlayerCallBack playerCallBack;
    /**
     * Single permit that serializes channel changes, rewinds, pause and resume. It is taken with
     * tryAcquire so callers never block, and released by whichever thread ran the rewind, or at
     * the end of the ChannelTuner or ChannelPlayPause thread.
     */
    private Semaphore ccLock = new Semaphore(1);
    private Info info;
    /**
     * Newest tune request that found ccLock taken; each new one overwrites the previous, so only
     * the last survives to be tuned by the lock holder.
     */
    private ChannelTunerParams nextChannel;

    /**
     * Set by notifyExit; makes pending and queued tunes return without touching the library.
     */
    private boolean mExitRequest;
    volatile private boolean mFastMode = false;
    /**
     * PTS values queued in fast mode since the last jump, used to recognize two fields of the same
     * picture, which lie 1800 or 3600 ticks apart (20 or 40 ms at 90 kHz).
     */
    private Vector<Long> mFastPTS = new Vector<Long>();
    /**
     * Zero means there is no clock yet: setupSTC anchors it only while it is zero, the audio
     * thread waits until it is set, and clearSyncValues returns it to zero on every restart.
     */
    volatile private long mSTC = 0;
    volatile private long mTimeBase = 0;
    /**
     * True once the first picture after a restart has been reported; updatePlayingState sets it,
     * and clearSyncValues or the video stopDecoder clears it so the next picture is reported
     * again.
     */
    volatile private boolean m_bVideoPlayed = false;

    /**
     * Chosen once in the constructor (playerType 1); selects the AmPlayer path instead of
     * MediaCodec in the video thread and in the stop, pause and rewind code.
     */
    private boolean isAmlogicPlayer;
    private PriletraVideoDecoder vDecoder;
    private PriletraAudioDecoder aDecoder;

    /**
     * Last positive value sampled by mRunnable; ChannelTuner prefers it over
     * OTTParams.startBitrate, so a new channel starts at the rate the previous one reached.
     */
    private int currentBitrate;

    /**
     * These _Q fields hold the parameters of the tune being performed; ChannelTuner writes them in
     * its constructor and when draining nextChannel, and the ChannelPlayPause drain writes them as
     * well.
     */
    private int m_nID_Q = 0;
    private long m_nTime_Q = 0;
    private String m_sAddr_Q = null;
    private int m_nPort_Q = 0;
    private OTTParams m_oOttParams_Q = null;
    /**
     * Set by the ChannelPlayPause constructor on the caller's thread and read by its run method to
     * choose between pause and resume.
     */
    private boolean m_bPause_Q = true;

    /*CONSTRUCTOR*/
    @SuppressWarnings("deprecation")
    private
    PriletraPlayer(int playerType, SurfaceView surface, final PriletraPlayerCallBack callBack) {

        // Rejecting null here means the later null checks on playerCallBack in this class always
        // find it set, since no other code assigns the field.
        if(callBack == null)
            throw new NullPointerException("Callback object should not be null");
        playerCallBack = callBack;

        // Adapter from library events to ServerStatus callbacks: NORECORDING carries the from and
        // to strings and LOG carries the message as extra arguments, while the other events carry
        // none.
        libCallback = new PriletraLib.CallBack() {

            @Override
            public void unsatisfiedLinkError(UnsatisfiedLinkError uex) {
                playerCallBack.serverStatusCallback(ServerStatus.UNSATISFIEDLINKERROR);
            }

            @Override
            public void networkTimeout() {
                playerCallBack.serverStatusCallback(ServerStatus.NETWORKTIMEOUT);
            }

            @Override
            public void noRecording(String from, String to) {
                playerCallBack.serverStatusCallback(ServerStatus.NORECORDING, from, to);
            }

            @Override
            public void noData() {
                playerCallBack.serverStatusCallback(ServerStatus.NODATA);
            }

            @Override
            public void liveReached() {
                playerCallBack.serverStatusCallback(ServerStatus.LIVEREACHED);
            }

            @Override
            public void log(String message) {
                playerCallBack.serverStatusCallback(ServerStatus.LOG, message);
            }

            @Override
            public void connectionFailed() {
                playerCallBack.serverStatusCallback(ServerStatus.CONNECTIONFAILED);
            }

            @Override
            public void connectionTimeout() {
                playerCallBack.serverStatusCallback(ServerStatus.CONNECTIONTIMEOUT);
            }
        };

        // AmPlayer.load runs before the decoders are built, so every AmPlayer call made later by
        // the video thread or by the stop, pause and rewind code comes after it.
        isAmlogicPlayer = playerType == 1;
        if (isAmlogicPlayer) {
            AmPlayer.load();
        }
        Log.w("[QVP]", "Video playback using " + (isAmlogicPlayer ? "AmPlayer" : "MediaCodec API"));
        // A null SurfaceView gives the video decoder a null Surface; the MediaCodec path then
        // never creates a decoder, while the AmPlayer path does not use the surface at all.
        vDecoder = new PriletraVideoDecoder(null != surface ? surface.getHolder().getSurface() : null);
        aDecoder = new PriletraAudioDecoder();

        if (null != playerCallBack) {
            playerCallBack.playerStatusCallback(PlayerStatus.INIT);
        }

        // Field initializers run before this body, so mHandler and mRunnable already exist here;
        // posting starts the once-a-second bitrate sampling on the Looper of the thread that
        // called getInstance.
        if ((null != mHandler) && (null != mRunnable)) {
            mHandler.post(mRunnable);
        }
    }

    /**
     * Returns null until the first tune has created the library session. Otherwise one Info object
     * is reused and refilled on each call, so a caller holding an earlier result sees it change.
     */
    public Info getInfo() {
        if (null == priletraLib) {
            return null;
        }
        if (null == info) {
            info = new Info();
        }
        info.videoWidth = priletraLib.getVideoWidth();
        info.videoHeight = priletraLib.getVideoHeight();
        info.channelChangeTime = priletraLib.getChannelChangeTime();

        // Codes 0, 1 and 2 map to NONE, LIVE and TIME_SHIFT; any other code becomes UNKNOWN.
        int hReceiverMode = (int) Debug.GetReceiverMode();
        switch (hReceiverMode) {
            case 0:
                info.receiverMode = Info.ReceiverMode.NONE;
                break;
            case 1:
                info.receiverMode = Info.ReceiverMode.LIVE;
                break;
            case 2:
                info.receiverMode = Info.ReceiverMode.TIME_SHIFT;
                break;
            default:
                info.receiverMode = Info.ReceiverMode.UNKNOWN;
        }

        // Codes 0 to 4 map to DEFAULT, LIVE_REACHED, NO_RECORDING, TIMEOUT and NO_DATA in that
        // order; anything else becomes UNKNOWN.
        int hPlaybackStatus = Debug.GetPlaybackStatus();
        switch (hPlaybackStatus) {
            case 0:
                info.playbackStatus = Info.PlaybackStatus.DEFAULT;
                break;
            case 1:
                info.playbackStatus = Info.PlaybackStatus.LIVE_REACHED;
                break;
            case 2:
                info.playbackStatus = Info.PlaybackStatus.NO_RECORDING;
                break;
            case 3:
                info.playbackStatus = Info.PlaybackStatus.TIMEOUT;
                break;
            case 4:
                info.playbackStatus = Info.PlaybackStatus.NO_DATA;
                break;
            default:
                info.playbackStatus = Info.PlaybackStatus.UNKNOWN;
        }
        info.activeConnectionsCount = priletraLib.getActiveConnectionsCount();
        info.closedConnectionsCount = priletraLib.getClosedConnectionsCount();
        info.currentBitrate = priletraLib.getCurrentBitrate();
        info.linkQuality = PriletraOtt.getLinkQuality();
        info.bitrateList = Debug.GetBitrateList();
        // Low-latency mode is read from the session object when one exists and is false otherwise,
        // while link quality and multi-pipe mode come from static PriletraOtt methods.
        info.lowLatencyMode = priletraOtt != null ? priletraOtt.isLowLatencyMode() : false;
        info.multiPipeMode = PriletraOtt.isMultiPipeMode();

        return info;
    }

    /**
     * Returns the one shared player, building it on the first call; later calls ignore all three
     * arguments until deinitialize clears the instance. The first call must be made on a thread
     * with a Looper, because construction creates a Handler.
     */
    @SuppressWarnings("deprecation")
    public static PriletraPlayer getInstance(int playerType, SurfaceView surface, PriletraPlayerCallBack callBack) {

        if(null == player_instance){
            player_instance = new PriletraPlayer(playerType, surface, callBack);
        }
        return player_instance;
    }

    /**
     * Changes the server address of a running OTT session and does nothing before the first OTT
     * tune; the next ChannelTuner run sets the address again from its own OTTParams.
     */
    public void setOTTServerParams (String aquaIP, int connectionCount, int aquaPortBase, int aquaPortCount) {
        if (null != priletraOtt) {
            priletraOtt.setAquaAddress(aquaIP, connectionCount, aquaPortBase, aquaPortCount);
        }
    }

    /**
     * Like the other session setters here, it is silently ignored until an OTT session exists.
     */
    public void setOTTMultiPipeMode(boolean multipipe) {
        if (null != priletraOtt) {
            priletraOtt.setMultiPipeMode(multipipe);
        }
    }

    public void setOTTLowLatencyMode(boolean lowlatency) {
        if (null != priletraOtt) {
            priletraOtt.setLowLatencyMode(lowlatency);
        }
    }

    /**
     * The audio track queries return 0, and the setters do nothing, until a session exists.
     */
    public int getAudioTrackCount() {
        if (null != priletraLib) {
            return priletraLib.getAudioTrackCount();
        }
        return 0;
    }

    public void setCurrentAudioTrack(int trackID) {
        if (null != priletraLib) {
            priletraLib.setCurrentAudioTrack(trackID);
        }
    }

    public int getCurrentAudioTrack() {
        if (null != priletraLib) {
            return priletraLib.getCurrentAudioTrack();
        }
        return 0;
    }

    public void setAudioPredecode(boolean bAudioPredecode) {
        if (null != priletraLib) {
            priletraLib.setAudioPredecode(bAudioPredecode);
        }
    }

    /**
     * Returns -1 with no session, or while playback runs and the library is still waiting for a
     * PTS; when paused, the stored time is returned even if no PTS has arrived.
     */
    public long getNowPlayingTime() {
        if (null != priletraLib) {
            if (priletraLib.isPlaybackPaused() || !priletraLib.waitingPTS()) {
                long t = priletraLib.getNowPlayingTime();
                return t;
            }
        }
        return -1;
    }

    /**
     * Returns -1 as a no-session marker instead of a ratio.
     */
    public float getVideoAspectRatio() {
        if (null != priletraLib) {
            return priletraLib.getVideoAspectRatio();
        }
        return -1;
    }


    /**
     * Returns {track index, track type, language description} for the selected track, or null
     * without a session or when the library reports track -1.
     */
    public Object[] getCurrentAudioTrackInfo()
    {
        if ( null == priletraLib )
            return null;

        final int t = priletraLib.getCurrentAudioTrack();
        if ( -1 == t )
            return null;

        Object[] ret = {t, priletraLib.GetCurrentAudioTrackType(), priletraLib.HSCGetLangDescByID(priletraLib.getAudioTrackLanguage(t))};
        return ret;
    }

    /**
     * Builds one Object[] per audio track in the same three-element shape as
     * getCurrentAudioTrackInfo; the list is empty when there are no tracks and null without a
     * session.
     */
    public ArrayList getAudioTrackInfoList()
    {
        if ( null == priletraLib )
            return null;

        int t = getAudioTrackCount();
        final ArrayList ret = new ArrayList();

        for (int i = 0; i < t; i++)
        {
            Object[] it = {i, priletraLib.getAudioTrackType(i),priletraLib.HSCGetLangDescByID(priletraLib.getAudioTrackLanguage(i))};

            ret.add(it);
        }

        return ret;
    }

    /**
     * Stops playback but keeps the player usable: the threads stay alive and paused, the decoders
     * are released, the session goes idle and bitrate sampling stops. player_type and the session
     * remain, so a later tune goes straight to ChannelTuner.
     */
    public void stop(){

        pauseThreads();
        stopDecoders();
        if (priletraLib != null) {
            priletraLib.goToIdle();
        }
        removeBitrateUpdates();
    }

    /**
     * Tears everything down: the threads are told to exit, the session is stopped and dropped, and
     * the static instance and type are cleared, so the next getInstance builds a fresh player and
     * the next tune creates a new session.
     */
    public void deinitialize() {

        // Pausing first makes both threads set their paused flag before they exit; stopDecoders
        // below waits on that flag again, and once the threads have left their loops nothing else
        // could set it.
        pauseThreads();
        notifyExit();
        stopDecoders();
        removeBitrateUpdates();
        if (priletraLib != null) {
            priletraLib.stop();
            priletraLib = null;
        }
        priletraOtt = null;
        priletraIptv = null;
        player_instance = null;
        player_type = PlayerType.UNSET;
    }

    /**
     * Releases both codecs, the audio track and AmPlayer's codec while the threads are paused, so
     * neither thread touches a decoder that is being released; then clears the fast-mode PTS
     * history and reports STOP.
     */
    private void stopDecoders() {

        Log.i(logTag, "Stopping decoders");
        pauseThreads();
        vDecoder.stopDecoder();
        aDecoder.stopDecoder();

        mFastPTS.clear();
        if(playerCallBack!= null) {
            playerCallBack.playerStatusCallback(PlayerStatus.STOP);
        }
    }

    /**
     * Handshake: sets each thread's request flag, then polls every 2 ms until both threads have
     * seen it at the top of their loop and set their paused flag. It must not run on the video or
     * audio thread, because that thread could never reach the point where it sets its own flag.
     */
    private void pauseThreads() {

        vDecoder.pauseThread();
        aDecoder.pauseThread();
        while (!vDecoder.isPaused() || !aDecoder.isPaused()) {
            try { Thread.sleep(2); } catch (InterruptedException e) { e.printStackTrace(); }
        }
    }

    /**
     * Reverse handshake: clears both request flags and waits until both threads have left the
     * paused state, so decoding is running again when it returns.
     */
    private void resumeThreads() {

        vDecoder.resumeThread();
        aDecoder.resumeThread();
        while (vDecoder.isPaused() || aDecoder.isPaused()) { //TODO: check if it is needed to check input/output decoder buffers also
            try { Thread.sleep(2); } catch (InterruptedException e) { e.printStackTrace(); }
        }
    }

    /**
     * GLOBAL NOTIFYEXIT
     */
    private void notifyExit() {
        // Sets each thread's own exit flag, which ends its loop, and this object's flag, which
        // makes pending ChannelTuner and queued-channel work return early.
        vDecoder.notifyExit();
        aDecoder.notifyExit();
        mExitRequest = true;
    }

    /**
     * Restarts playback in backward trick mode at the given speed. With the lock free the work
     * runs on the calling thread; otherwise only the request is recorded and the lock holder
     * replays it when it finishes.
     */
    public void rewindBackward(int speed){

        if (ccLock.tryAcquire()) {

            // The blackout policy is set only when an AmPlayer codec is open, before stopDecoders
            // closes it.
            if(isAmlogicPlayer && vDecoder.mEsDecoder) {
                AmPlayer.setBlackoutPolicy(0);
            }

            backwardIsQueued = false;
            stopDecoders();
            // clearSyncValues also clears mFastMode, so fast mode is switched on only after it.
            clearSyncValues();
            mFastMode = true;
            priletraLib.rewindBackward(speed);
            // Stored negated: updatePlayingState reports BACKWARD for a negative value, and
            // checkIfActionIsQueued negates it back when replaying.
            rewindSpeed = -speed;
            resumeThreads();
            ccLock.release();

            // Replays a rewind that another thread requested while this call held the lock.
            checkIfActionIsQueued();
        }
        else {
            // Queued path: any later queued rewind overwrites rewindSpeed, so only the most recent
            // speed is replayed.
            Log.w(logTag, "BACKWARD ("+ speed +") QUEUED");
            backwardIsQueued = true;
            rewindSpeed = -speed;
        }
    }

    /**
     * Forward counterpart of rewindBackward; the speed is stored positive.
     */
    public void rewindForward(int speed){

        if (ccLock.tryAcquire()) {

            if(isAmlogicPlayer && vDecoder.mEsDecoder) {
                AmPlayer.setBlackoutPolicy(0);
            }

            forwardIsQueued = false;
            stopDecoders();
            clearSyncValues();
            mFastMode = true;
            priletraLib.rewindForward(speed);
            rewindSpeed = speed;
            resumeThreads();
            ccLock.release();

            checkIfActionIsQueued();
        }
        else {
            Log.w(logTag, "FORWARD ("+ speed +") QUEUED");
            forwardIsQueued = true;
            rewindSpeed = speed;
        }
    }

    /**
     * Runs on the thread that just released ccLock and replays queued rewinds through the public
     * methods, so each replay takes the lock again; the loop repeats while a request is still
     * flagged.
     */
    private void checkIfActionIsQueued() {
        while (forwardIsQueued || backwardIsQueued) {
            if (forwardIsQueued) {
                rewindForward(rewindSpeed);
                forwardIsQueued = false;
            }
            else if (backwardIsQueued) {
                // rewindSpeed is negative for a backward request, so negating it restores the
                // positive speed; for example a queued rewindBackward(4) stored -4 and is replayed
                // as rewindBackward(4).
                rewindBackward(- rewindSpeed);
                backwardIsQueued = false;
            }
        }
    }

    /**
     * Pauses only when the video thread is running and the lock is free; otherwise the call is
     * dropped rather than queued. The work runs on a ChannelPlayPause thread, which releases the
     * lock when done.
     */
    public void pause(){

        if (false == vDecoder.isPaused() && ccLock.tryAcquire()) {

            if(isAmlogicPlayer && vDecoder.mEsDecoder) {
                AmPlayer.setBlackoutPolicy(0);
            }

            ChannelPlayPause channelPlayPause = new ChannelPlayPause(true); channelPlayPause.start();
        }
    }

    /**
     * Resumes from a pause or leaves trick mode; like pause, it is dropped when the lock is taken.
     */
    public void resume(){
        if ((vDecoder.isPaused() || mFastMode) && ccLock.tryAcquire()) {

            if(isAmlogicPlayer && vDecoder.mEsDecoder) {
                AmPlayer.setBlackoutPolicy(0);
            }

            ChannelPlayPause channelPlayPause = new ChannelPlayPause(false); channelPlayPause.start();
        }
    }

    /**
     * Tunes with time 0, which reaches the library as new Date(0).
     */
    public void tune(int channelID , Object params){

        tune(channelID, 0, params);
    }

    /**
     * Validates params, creates the library session on the first call, then hands the channel
     * change to a ChannelTuner thread that holds ccLock. If another change or rewind holds the
     * lock, the request waits in nextChannel for the holder, and only the newest waiting request
     * survives.
     */
    public void tune(int channelID, long time, Object params) {

        if(params == null){
            throw new NullPointerException("Tune parameter should not be null");
        }

        boolean isOtt = params instanceof OTTParams;
        final boolean isIptv = params instanceof IPTVParams;

        if(!isOtt && !isIptv){
            throw new IllegalArgumentException("Tune parameter type is neither 'OTTParams' nor 'IPTVParams'");
        }

        if(isIptv){
            throw new IllegalArgumentException("IPTV not currently supported");
        }

        // First tune only: the session kind is fixed from here until deinitialize.
        if (player_type == PlayerType.UNSET) {

            if (isOtt) {

                final OTTParams ottParams = (OTTParams) params;

                // The OTT library instance is fetched and cast, so priletraLib and priletraOtt
                // refer to the same object.
                priletraLib = PriletraOtt.getInstance(libCallback);
                priletraOtt = (PriletraOtt) priletraLib;
                priletraIptv = null;

                priletraOtt.setAquaAddress(ottParams.aquaIP, ottParams.connectionCount, ottParams.aquaPortBase, ottParams.aquaPortCount);

                priletraLib.start();
                // These fixed settings are applied once, when the session is created; later tunes
                // do not set them again.
                priletraOtt.setNetworkThreshold(10);
                priletraOtt.setLowLatencyMode(true);
                player_type = PlayerType.OTT;
            }
            if (isIptv) {

                priletraLib = PriletraIptv.getInstance(libCallback);

                priletraOtt = null;
                priletraIptv = (PriletraIptv) priletraLib;

                priletraLib.start();
                player_type = PlayerType.IPTV;
            }

            priletraLib.setAudioPredecode(true);
        }

        if (player_type == PlayerType.OTT && !isOtt) {
            throw new IllegalArgumentException("Received 'IPTVParams' in OTT mode");
        }

        if (player_type == PlayerType.IPTV && isIptv) {
            throw new IllegalArgumentException("Received 'OTTParams' in IPTV mode");
        }

        if (isOtt) {
            // Clearing nextChannel discards an older waiting request, since this newer one is
            // tuned directly.
            if (ccLock.tryAcquire()) {

                nextChannel = null;
                ChannelTuner channelTuner = new ChannelTuner(channelID, time, null, 0, (OTTParams) params); channelTuner.start();
            } else {
                nextChannel = new ChannelTunerParams(channelID, time, null, 0, (OTTParams) params);
                Log.w(logTag, "CHANNEL CHANGE QUEUED");
            }
        }

    }

    /**
     * Resets the clock and trick-mode state so the next video picture anchors a fresh STC; because
     * it also clears mFastMode, callers entering trick mode set that flag afterwards.
     */
    private void clearSyncValues() {
        mSTC = 0;
        mTimeBase = 0;
        mFastMode = false;
        m_bVideoPlayed = false;
    }

    /**
     * Anchors the clock once: the PTS given becomes mSTC and the current uptime, converted from
     * milliseconds to microseconds, becomes mTimeBase. Later calls do nothing until
     * clearSyncValues or a large drift in newVideoPTS moves the anchor.
     */
    private void setupSTC(long stc) {
        if (mSTC == 0) {
            mSTC = stc;
            mTimeBase = SystemClock.uptimeMillis() * 1000L;
            Log.i(logTag, "Setting up STC: " + mSTC +"/" + mTimeBase);
        }
    }

    /**
     * Converts a 90 kHz PTS to an uptime in microseconds at 1000/90 µs per tick. Example: mSTC
     * 900000, pts 904500 and mTimeBase T give T + 4500 * 1000 / 90 = T + 50000 µs, 50 ms after the
     * anchor.
     */
    private long ptsToTimestamp(long pts) {
        return mTimeBase + (pts - mSTC) * 1000 / 90;
    }

    /**
     * Maps an uptime in microseconds to 90 kHz ticks, truncating to whole milliseconds first.
     * Example: t = mTimeBase + 100999 µs gives 100 ms, so the result is mSTC + 9000.
     */
    private long timestampToPTS(long t) {
        return mSTC + ((mTimeBase > t) ? (mTimeBase-t)/1000 * 90 : (t-mTimeBase)/1000 * 90);
    }

    /**
     * Decides what to do with a video picture of the given PTS: 0 shows it now, a positive number
     * is milliseconds to wait before asking again, -1 drops it, and 1 follows a re-anchor of the
     * clock. On the AmPlayer path the result is always 0.
     */
    private int newVideoPTS(long pts) {
        // Trick mode shows every decoded picture at once and leaves the clock untouched.
        if (mFastMode) return 0;

        // The first picture after a restart anchors the clock, so its own difference is close to
        // zero and it is shown immediately.
        setupSTC(pts);

        long now = SystemClock.uptimeMillis() * 1000L;
        long ts = ptsToTimestamp(pts);
        boolean late = now > ts;
        long diff = late ? (now - ts) : (ts - now);

        /* Timestamps and difference are expressed in microseconds */
        if (diff > 1000000) {
            Log.w(logTag, "---> TNow:" + now + " TStamp:" + ts + " TDiff:" + diff / 1000 + "ms TPast:" + late);
            Log.w(logTag, "---> Adjusting STC: " + mSTC + " -> " + pts);
            // Re-anchoring on this picture makes its difference zero; MediaCodec then gets 1,
            // runVideoThread sleeps 1 ms and calls again, and the retry returns 0, so the picture
            // is shown.
            mSTC = pts;
            mTimeBase = SystemClock.uptimeMillis() * 1000L;
            if (!isAmlogicPlayer)
                return 1;// adjusted stc
        }

        // The AmPlayer path passes the PTS already on screen, so only the clock bookkeeping above
        // applies to it.
        if(isAmlogicPlayer)
        	return 0;   // picture displayed
        /* Timestamp is in microseconds */
        int shouldSleep = diff > 20000 ? (late ? -1 : (int) (diff / 1000)) : 0; // QAVS_OK
        // Worked cases with the 20 ms tolerance: 60 ms early returns 60 (sleep, then ask again),
        // 10 ms early or late returns 0, and 30 ms late returns -1, so the picture is released
        // without rendering.
        if (shouldSleep < 0) {
            Log.i("[QVP]", "Video QAVS_SKIP");
        }
        return shouldSleep;

    }

    /**
     * Decides what the audio thread does with a unit of the given PTS against the clock set by
     * video: 5 while there is no clock yet, which callers use as a 5 ms sleep; -1 to drop; 1 to
     * sleep 1 ms and retry; 0 to play now.
     */
    private int newAudioPTS(long pts) {
        if (mSTC == 0) {
            return 5; // skipped
        }
        long now = SystemClock.uptimeMillis() * 1000L;
        long ts = ptsToTimestamp(pts);
        boolean past = now > ts;
        // Timestamp is in microseconds
        long diff = past ? (now - ts) : (ts - now);
        // Worked cases: 10 ms early or late returns 0; 30 ms late returns -1; 50 ms early returns
        // 1, so the caller rechecks every millisecond until it is within 20 ms; more than 20 s
        // early returns -1.
        if (diff > 20000) {
            if (past) {
                if (diff > 1000000) {
                    Log.e(logTag, "Extreme audio lag: diff(" + diff/1000 + "ms), STC(" + mSTC + "), PTS(" + pts + "), Now(" + now + "), TS(" + ts + ")");
                } else {
                    Log.w("[aPTS="+ pts + "]", "Expired audio (diff=" + (diff/1000) + "ms), skipping.");
                }
                return -1; //skip
            }
            if (diff > 20000000) {
                return -1; // too far ahead, skip
            }
            return 1; //sleep
        }
        // Audio clock
        return 0;
    }

    /*VIDEO THREAD*/
    private class PriletraVideoDecoder {

        private final String logTag = getClass().getSimpleName();
        /**
         * Set when a decoder is created or the AmPlayer codec opens; updatePlayingState measures
         * the time to the first picture from it.
         */
        long startTime;
        private int mVideoCounter = 0;
        /**
         * mPause is the request written by pauseThread and resumeThread from other threads;
         * mPaused is the thread's acknowledgement, set only inside runVideoThread's loop, and is
         * what pauseThreads waits on.
         */
        volatile private boolean mPause = false;
        volatile private boolean mPaused = false;
        /**
         * Allows one BITRATECHANGED report per size change; it is re-armed when a decoder is
         * created and when MediaCodec reports a new output format.
         */
        volatile private boolean mSendUpDown = true;
        /**
         * This thread's own exit flag, separate from PriletraPlayer.mExitRequest; only notifyExit
         * sets it.
         */
        volatile private boolean mExitRequest = false;
        /**
         * True once any input has been queued to the current decoder; stopDecoder calls stop or
         * reset only in that case, and otherwise just releases.
         */
        private boolean m_bDataQueued = false;
        /**
         * Gates the output stage: output is polled only after input has been queued since the last
         * pause, resume or decoder stop.
         */
        private boolean mPlayStarted = false;
        private MediaFormat mFormat = null;
        private MediaCodec mVDecoder = null;
        /**
         * On the AmPlayer path, whether AmPlayer's codec is open; the pause, rewind and stop code
         * touches that codec only when it is.
         */
        private Boolean mEsDecoder = false;
        /**
         * Filled only below API 21, where getInputBuffer and getOutputBuffer are not available.
         */
        private ByteBuffer[] mDecIn = null;
        private ByteBuffer[] mDecOut = null;
        private String mTag = null;
        private int mWidth = 0;
        private int mHeight = 0;
        /**
         * Count consecutive failed input or output polls; at 200 the decoder is flushed, which
         * with the 2 ms input and 10 ms output timeouts is roughly 0.4 s or 2 s without progress.
         */
        private int mDecoderInputUnhappy, mDecoderOutputUnhappy;
        private Surface mSurface;

        /**
         * Read from the codec's capabilities when the decoder is created and cleared when it is
         * stopped; decides whether a new video stream forces a decoder restart.
         */
        private boolean hasAdaptivePlayback;

        /**
         * Starts the video thread at once in the paused state, so it idles until resumeThreads.
         */
        PriletraVideoDecoder(Surface surface) {
            mSurface = surface;
            mPause = true;
            Log.i("[QVP]", "VIDEO DECODER CONSTRUCTOR");
            new Thread() {
                public void run() {
                    setName("PriletraPlayer video thread");
                    runVideoThread();
                }
            }.start();
        }

        void pauseThread() {
            mPause = true;
        }

        void resumeThread() {
            mPause = false;
        }

        void notifyExit() {//called from notifyExit() only
            mExitRequest = true;
        }

        boolean isPaused() {
            return mPaused;
        }

        /**
         * Releases whatever decoder is open and resets the per-stream flags. For MediaCodec it
         * queues end-of-stream, drains and drops all pending output, calls stop or reset only if
         * input was ever queued, and then releases the codec; each step logs its own exception so
         * release is still attempted.
         */
        void stopDecoder() {
            long startTime = System.currentTimeMillis();
            // Closes the AmPlayer codec only if the video thread opened one.
            if(player_instance.isAmlogicPlayer && mEsDecoder) {
                AmPlayer.closeCodec();
                mEsDecoder = false;
            }
            if (mVDecoder != null) {
                try {
                    Log.i("[QVP]", "STOPPING DECODER / 1");
                    hasAdaptivePlayback = false;
                    if (mDecIn != null) {
                        mDecIn = null;
                    }
                    if (mDecOut != null) {
                        mDecOut = null;
                    }
                    Log.i("[QVP]", "STOPPING DECODER / 1X");
                    MediaCodec.BufferInfo lastBuffer = new MediaCodec.BufferInfo();
                    // Waits up to 100 ms for an input slot to carry an empty end-of-stream buffer;
                    // if none frees up, the drain below still runs.
                    int inIdx = mVDecoder.dequeueInputBuffer(100000);
                    if (inIdx >= 0) {
                        try {
                            mVDecoder.queueInputBuffer(inIdx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } catch (Exception io) {
                            Log.i("[QVP]", "STOPPING DECODER exception/1: " + io.getMessage());
                        }
                    }
                    int eosReady;

                    // drain and drop all outstanding output buffers
                    while (true) {
                        // Each dequeue waits up to 5 ms; the loop ends at the first call that
                        // returns no buffer or throws, because eosReady then stays negative.
                        eosReady = -1;
                        try {
                            eosReady = mVDecoder.dequeueOutputBuffer(lastBuffer, 5000);
                        } catch (Exception io) {
                            Log.i("[QVP]", "STOPPING DECODER exception/2: " + io.getMessage());
                        }
                        if (eosReady < 0) {
                            Log.i("[QVP]", "STOPPING DECODER / 1Y");
                            break;
                        }
                        Log.i("[QVP]", "Outstanding video buffer skipped...");
                        try {
                            mVDecoder.releaseOutputBuffer(eosReady, false);
                        } catch (Exception io) {
                            Log.i("[QVP]", "STOPPING DECODER exception/3: " + io.getMessage());
                        }
                    }
                    Log.i("[QVP]", "STOPPING DECODER / 2 : "+m_bDataQueued);
                    if(m_bDataQueued)
                    {
                        try {
                            // Below API 21 the codec is stopped, from API 21 it is reset; either
                            // way release follows.
                            if( Build.VERSION.SDK_INT < 21) {
                                mVDecoder.stop();
                            }else{
                                mVDecoder.reset();
                            }
                            Log.i("[QVP]", "STOPPING DECODER / 3 V1");
                        } catch (Exception io) {
                            Log.i("[QVP]", "STOPPING DECODER exception/4: " + io.getMessage());
                        }
                    }else{
                        Log.i("[QVP]", "STOPPING DECODER / 3 V2");
                    }
                } catch (Exception io) {
                    Log.e("[QVP]", "Video decoder - error stopping");
                    Log.e("[QVP]", io.toString());
                    io.printStackTrace();
                }
                try {
                    mVDecoder.release();
                    Log.i("[QVP]", "STOPPING DECODER / 4");
                } catch (Exception io) {
                    Log.e("[QVP]", "Video decoder - error releasing");
                    Log.e("[QVP]", io.toString());
                    io.printStackTrace();
                }
                mVDecoder = null;
                Log.i("[QVP]", "STOPPING DECODER / 5");
                mFormat = null;
                mTag = null;
                Log.i("[QVP]", "DECODER STOPED");
            }
            // Clearing m_bVideoPlayed makes the first picture from the next decoder report its
            // status again.
            m_bDataQueued = false;
            mPlayStarted = false;
            m_bVideoPlayed = false;
            mDecoderInputUnhappy = 0;
            mDecoderOutputUnhappy = 0;

            long stopTime = System.currentTimeMillis();
            Log.d(logTag, "[TIMETRACK] Stopping video decoder took " + (stopTime - startTime) +"ms");
        }

        /**
         * Creates, configures and starts a MediaCodec decoder for the stream's type and size on
         * mSurface. The surface checks and a failed creation leave mVDecoder null, and
         * runVideoThread then retries after 100 ms, so a surface that becomes valid later is
         * picked up.
         */
        private void createDecoder() throws IOException {
            Log.i(logTag, "Creating video decoder");
            m_bDataQueued = false;
            if (mSurface == null) {// -- surface is null
                Log.w("[QVP]", "Surface is 'null'");
                return;
            }
            if (!mSurface.isValid()) {// -- surface is not valid ( but might be in the process of becoming valid )
                Log.w("[QVP]", "Surface is not valid yet");
                return;
            }
            // An existing decoder is kept as it is, even if the stream's size or type has changed.
            if (mVDecoder != null) {// -- decoder is active
                Log.e("[QVP]", "Video decoder already exists, skipping initialization of new one");//TODO analyse possibility to return to previously selected resolution or not to drop created decoder while resolution changing but update if
                return;
            }
            mTag = priletraLib.getVideoMimeType().toString();
            Log.i(logTag, "video mime type: " + mTag);

            try {
                mVDecoder = MediaCodec.createDecoderByType(mTag);
            } catch (Exception ex) { // TODO different exception
                if (playerCallBack != null) {
                    playerCallBack.playerStatusCallback(PlayerStatus.VIDEOFORMATNOTSUPPORTED,
                            "Error creating decoder for mime type '"+mTag+"': " + ex.toString());
                }
                // stop() runs on a separate thread because it waits for this video thread to
                // acknowledge a pause; called here, on the video thread, it would wait for itself.
                new Thread() {
                    @Override
                    public void run() {
                        player_instance.stop();
                    }
                }.start();
                return;
            }
            mWidth = priletraLib.getVideoWidth();
            mHeight = priletraLib.getVideoHeight();
            // When the reported height exceeds the width it is halved; for example 720x1152 is
            // configured as 720x576. runVideoThread applies the same rule before comparing sizes.
            if (mWidth < mHeight) {//TODO bad solution - to fix
                mHeight = mHeight / 2;
            }

            Log.i(logTag, "mWidth/mHeight = " + mWidth + "/" + mHeight);

            MediaFormat currentFormat = MediaFormat.createVideoFormat(mTag, mWidth, mHeight);

            // The capability checks below only log or report VIDEOFORMATPROBLEMATIC; the decoder
            // is configured whatever their outcome.
            if(Build.VERSION.SDK_INT >= 18) {
                MediaCodecInfo codecInfo = mVDecoder.getCodecInfo();
                if (null != codecInfo) {
                    MediaCodecInfo.CodecCapabilities codecCapabilities = null;
                    try {
                        codecCapabilities = codecInfo.getCapabilitiesForType(mTag);
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                    if (null != codecCapabilities) {
                        // Runs before configure, so the maximum size it sets on currentFormat
                        // takes effect.
                        checkAdaptivePlaybackSupport(currentFormat, codecInfo, codecCapabilities, mWidth, mHeight);

                        if (Build.VERSION.SDK_INT >= 21) {
                            boolean isFormatSupported = codecCapabilities.isFormatSupported(currentFormat);
                            Log.i(logTag, "isFormatSupported(" + currentFormat.toString() + "): " + isFormatSupported);
                            if (!isFormatSupported && (null != playerCallBack)) {
                                playerCallBack.playerStatusCallback(PlayerStatus.VIDEOFORMATPROBLEMATIC,
                                        "Device reports not to support format : " + currentFormat.toString()+". Playback might be problematic");
                            }
                        }

                        if (Build.VERSION.SDK_INT >= 23) {
                            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
                            if (null != videoCapabilities) {
                                double frameRate = priletraLib.getVideoFrameRate();
                                // The size and frame-rate check is skipped when the library
                                // reports no positive frame rate.
                                if (frameRate > 0.0) {
                                    boolean areSizeAndRateSupported = videoCapabilities.areSizeAndRateSupported(mWidth, mHeight, frameRate);
                                    Log.i(logTag, "VideoCapabilities.areSizeAndRateSupported(" + mWidth + "," + mHeight + "," + frameRate + "): " + areSizeAndRateSupported);
                                    if (!areSizeAndRateSupported && (null != playerCallBack)) {
                                        playerCallBack.playerStatusCallback(PlayerStatus.VIDEOFORMATPROBLEMATIC,
                                                "Device reports not to support type, size and frame rate combination (" + mTag + "," + mWidth+ "," + mHeight + "," + frameRate+"). Playback might be problematic");
                                    }
                                }
                            } else {
                                Log.e(logTag, "Couldn't get VideoCapabilities");
                            }
                        } else {
                            Log.e(logTag, "Couldn't get VideoCapabilities: build version (" + Build.VERSION.SDK_INT+") is below the minimum required (23)");
                        }

                    } else {
                        Log.e(logTag, "Couldn't get CodecCapabilities");
                    }

                } else {
                    Log.e(logTag, "Couldn't get MediaCodecInfo");
                }
            } else {
                Log.e(logTag, "Couldn't get MediaCodecInfo: build version (" + Build.VERSION.SDK_INT+") is below the minimum required (18)");
            }

            mVDecoder.configure(currentFormat, mSurface, null, 0);
            mVDecoder.start();
            // Below API 21 both buffer arrays are fetched here; the output array is fetched again
            // on INFO_OUTPUT_BUFFERS_CHANGED.
            if (Build.VERSION.SDK_INT < 21) {
                mDecIn = mVDecoder.getInputBuffers();
                mDecOut = mVDecoder.getOutputBuffers();
            }
            // Re-arms the size-change report for the new decoder.
            mSendUpDown = true;
            Log.i(logTag, "Video decoder created: " + mWidth + "x" + mHeight);
        }

        /**
         * When the codec supports adaptive playback (API 19 and up), raises the format's maximum
         * size so later resolution changes fit without a new decoder. The maximum is 3840x2160 on
         * API 19–20, the codec's supported upper bounds from API 21, or 7680x4320 if those are
         * unavailable, and never below the current size.
         */
        private void checkAdaptivePlaybackSupport(MediaFormat currentFormat, MediaCodecInfo codecInfo, MediaCodecInfo.CodecCapabilities codecCapabilities, int newWidth, int newHeight) {

            if (Build.VERSION.SDK_INT >= 19) //Build.VERSION_CODES.KITKAT
            {
                hasAdaptivePlayback = codecCapabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
                if (hasAdaptivePlayback) {
                    int maxWidth = 3840;
                    int maxHeight = 2160;
                    if (Build.VERSION.SDK_INT >= 21) {
                        MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
                        if (null != videoCapabilities) {
                            maxWidth = videoCapabilities.getSupportedWidths().getUpper();
                            maxHeight = videoCapabilities.getSupportedHeights().getUpper();
                        } else {
                            maxWidth = 7680;
                            maxHeight = 4320;
                        }
                    }
                    // Example: a 4096x2160 stream on API 19 keeps 4096 as the maximum width
                    // instead of 3840.
                    maxWidth = Math.max(maxWidth, newWidth);
                    maxHeight = Math.max(maxHeight, newHeight);

                    currentFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, maxWidth);
                    currentFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, maxHeight);
                    Log.i("[QVP]", "Setting max format resolution: " + maxWidth + "x" + maxHeight);
                    Log.i(logTag, "Decoder[" + codecInfo.getName() + "] supports adaptive playback");
                } else {
                    Log.w(logTag, "Decoder does not supports adaptive playback, so decoder will restart on bitrate change");
                }
            } else {
                Log.w(logTag, "Android version in below KITKAT, so Decoder does not supports adaptive playback, so decoder will restart on bitrate change");
            }
        }


        /**
         * Paces one decoded picture: converts its presentation time back to a PTS, asks
         * newVideoPTS, and renders (0) or drops (-1) the buffer; on a positive result the buffer
         * is kept and the caller sleeps and calls again with it. In trick mode it also reports the
         * shown PTS, waits 200 ms and flushes the decoder after each picture.
         */
        private int displayFrame(MediaCodec.BufferInfo buffer, int outIdx) throws InterruptedException {
            long vpts;
            // Example: presentationTimeUs 1000000 becomes 90000 ticks.
            vpts = buffer.presentationTimeUs * 90 / 1000; // -- comes in microseconds, need to convert it into PTS (which comes from PES packets) so multiplying  by 90
            // For video type 1 the input side queued an uptime-based value, so the number
            // recovered here is turned back into a stream PTS with timestampToPTS.
            if (priletraLib.getVideoType() == 1) {
                vpts = timestampToPTS(vpts); // -- ESDecoder works with microSeconds
            }
            int sleepTime = player_instance.newVideoPTS(vpts);

            if (sleepTime <= 0) {
                try {
                    if (sleepTime == 0) {
                        mVDecoder.releaseOutputBuffer(outIdx, true);
                        mVideoCounter = 0;
                        // The first rendered picture after a restart triggers the status report.
                        updatePlayingState();

                    } else {
                        mVDecoder.releaseOutputBuffer(outIdx, false);
                    }
                } catch (IllegalStateException e) {
                    Log.e("[QVP]", e.toString());
                    e.printStackTrace();
                }
                // Two queued PTS values mean two fields of one picture; the first is reported as
                // the screen position and the history is cleared.
                if (player_instance.mFastMode && player_instance.mFastPTS.size() > 1) {
                    vpts = player_instance.mFastPTS.elementAt(0);
                    player_instance.mFastPTS.clear();
                }
                // A zero PTS is reported only in trick mode.
                if (vpts > 0 || player_instance.mFastMode) {
                    if (player_instance.mFastMode) {
                        Log.w("[QVP]", "Screen PTS " + vpts);
                    }
                    priletraLib.setNowPlayingVideoPts(vpts);
                }
                // The 200 ms wait spaces trick-mode pictures, and the flush discards anything else
                // held in the decoder before the next jump.
                if (player_instance.mFastMode) {
                    Thread.sleep(200);
                    mVDecoder.flush();
                }
            }
            return sleepTime;
        }

        /**
         * Video thread loop. Each pass honours the pause handshake, waits for a complete packet,
         * opens the decoder lazily, restarts it on a new stream when adaptive playback is
         * unavailable, queues one packet or part of one, then polls and paces the output; any
         * exception is logged and the loop continues after 5 ms.
         */
        private void runVideoThread() {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();// - holds pts - presentation time in microseconds , flags, size, offset of buffer

            long pts = 0;
            int flags = 0;
            int inIdx;
            int outIdx;
            int d;
            int bufSize;
            long time;

            while(!mExitRequest) {

                try{
                    // The paused branch only acknowledges and sleeps and never touches the
                    // decoder, which is why other threads may release decoders once isPaused
                    // returns true.
                    if (mPause) {

                        if (!mPaused) {
                            Log.i("[QVP]", "Video thread paused...");
                            mPaused = true;
                            mPlayStarted = false;
                        }
                        Thread.sleep(10);
                    } else {
                        if (mPaused) {
                            Log.i("[QVP]", "Video thread resumed...");
                            mPaused = false;
                            mPlayStarted = false;
                            mVideoCounter = 0;
                        }
                        // Without a packet the AmPlayer path sleeps 2 ms, while the MediaCodec
                        // path goes straight to the output stage.
                        if (!priletraLib.isVideoPesReady()) {
                            if (player_instance.isAmlogicPlayer) {
                                Thread.sleep(2);
                            }
                        } else {

                            if (player_instance.isAmlogicPlayer) {
                                if (!mEsDecoder) {
                                    startTime = System.currentTimeMillis();
                                    int vFormat = -1;
                                    // The numeric format codes handed to AmPlayer are chosen per
                                    // MIME type; an unlisted type leaves -1.
                                    switch (priletraLib.getVideoMimeType()) {
                                        case AVC: {
                                            Log.i("[esplayer]", "vFormat=AVC");
                                            vFormat = 2;
                                            break;
                                        }
                                        case HEVC: {
                                            Log.i("[esplayer]", "vFormat=HEVC");
                                            vFormat = 11;
                                            break;
                                        }
                                        case MPEG2: {
                                            Log.i("[esplayer]", "vFormat=MPEG2");
                                            vFormat = 0;
                                            break;
                                        }
                                    }

                                    // A return of 0 means the codec opened; on failure the thread
                                    // waits a second and retries on the next pass. The last
                                    // argument is 1 in trick mode and 0 otherwise.
                                    if (0 == AmPlayer.openCodec(priletraLib.getVideoWidth(), priletraLib.getVideoHeight(), vFormat, 0, player_instance.mFastMode ? 1 : 0)) {
                                        mEsDecoder = true;

                                        long stopTime = System.currentTimeMillis();
                                        Log.d(logTag, "[TIMETRACK] Creating video decoder took " + (stopTime - startTime) +"ms");

                                        startTime = System.currentTimeMillis();
                                    } else {
                                        Log.i("[QVP]", "Decoder creation failed...");
                                        Thread.sleep(1000);
                                        continue;
                                    }
                                }
                            } else {
                                if (null == mVDecoder) { //called first time and when surface becomes valid ( e.g. the same video but SurfaceTexture now is valid )
                                    startTime = System.currentTimeMillis();

                                    // On failure a half-created decoder is stopped and released,
                                    // so the null check below sends the thread into its 100 ms
                                    // retry.
                                    try{
                                        createDecoder();
                                    }catch(Exception ex){
                                        ex.printStackTrace();
                                        if(mVDecoder != null){
                                            mVDecoder.stop();
                                            mVDecoder.release();
                                            mVDecoder = null;
                                        }
                                    }

                                    if (null == mVDecoder) {
                                        Log.e("[QVP]", "Decoder creation failed...");
                                        Thread.sleep(100);
                                        continue;
                                    }

                                    long stopTime = System.currentTimeMillis();
                                    Log.d(logTag, "[TIMETRACK] Creating video decoder took " + (stopTime - startTime) +"ms");

                                    startTime = System.currentTimeMillis();
                                }
                            }

                            // A new stream on a codec without adaptive playback tears the decoder
                            // down and restarts the pass; the next pass creates a decoder for the
                            // new format.
                            if (priletraLib.isVideoNew()) {// - a new video stream found
                                if(!hasAdaptivePlayback){
                                    Log.w("[QVP]", "Video changed, decoder will restart, because it does not supports adaptive playback");
                                    player_instance.mFastPTS.clear();
                                    stopDecoder();
                                    continue;
                                }else {
                                    Log.i("[QVP]", "Video changed, but Decoder supports AdaptivePlayback, so continuing playing without restart");
                                }
                            }

                            // Sizes are compared using the same halving rule as createDecoder, so
                            // a halved stream does not look like a change.
                            int newWidth = priletraLib.getVideoWidth();
                            int newHeight = priletraLib.getVideoHeight();
                            if (newWidth < newHeight) {
                                newHeight = newHeight / 2; // TODO bad solution - to fix
                            }

                            if (newWidth != mWidth || newHeight != mHeight) {
                                if (mSendUpDown) {
                                    Log.i(logTag, "width/height changed: " + newWidth + "/" + newHeight);
                                    mSendUpDown = false;
                                    // Reports a size change once; the extra argument is true when
                                    // the new width is larger than the configured one. mWidth is
                                    // not updated here, so only a new decoder or output format
                                    // re-arms the report.
                                    playerCallBack.serverStatusCallback(ServerStatus.BITRATECHANGED, (newWidth > mWidth));
                                }
                            }

                            // A packet may be consumed over several passes; getVideoPesDataSize
                            // gives what is left of it.
                            bufSize = priletraLib.getVideoPesDataSize();
                            pts = priletraLib.getVideoPesPts();
                            if (pts == 0L) {
                                Log.e(logTag, "=== PTS error:" + pts + " ===");
                            }
                            
                            // AmPlayer path: the packet is written straight from library memory
                            // after its PTS is checked in, and the picture position is read back
                            // later with getPTS.
                            if(player_instance.isAmlogicPlayer) { // - ESDecoder AMLOGIC
                                mPlayStarted = true;
                                if(player_instance.mFastMode){
                                    if(player_instance.mFastPTS.size() > 0) {
                                        long last_pts = player_instance.mFastPTS.elementAt(player_instance.mFastPTS.size() - 1);
                                        long delta = last_pts > pts ? last_pts - pts : pts - last_pts;
                                        // A PTS 1800 or 3600 ticks from the previous one (20 or 40
                                        // ms) is kept as the second field of the same picture; any
                                        // other gap starts a new history.
                                        if (delta == 1800 || delta == 3600) {
                                            Log.d(logTag, "=== This is second field ===");
                                        }else{
                                            player_instance.mFastPTS.clear();
                                        }
                                    }
                                    player_instance.mFastPTS.add(pts);
                                }
                                
                                if(bufSize > 0) {
                                    long buffPtr = priletraLib.getVideoPesDataDirect();
                                    AmPlayer.checkinPTS(pts);
                                    AmPlayer.write(buffPtr, bufSize);
                                    priletraLib.setUsedVideoPesSize(bufSize);
                                    m_bDataQueued = true;
                                }

                                // The packet is advanced only when fully consumed; otherwise its
                                // remainder is sent on the next pass.
                                if(priletraLib.getVideoPesDataSize() == 0 ){
                                    priletraLib.advanceVideoPes();
                                }
                            } else {

                                // Waits at most 2 ms for an input slot; an exception here tears
                                // the decoder down and the next pass recreates it.
                                try {
                                    inIdx = mVDecoder.dequeueInputBuffer(2000);
                                }catch (Exception exc){
                                    exc.printStackTrace();
                                    Log.e(logTag, "Problem in dequeueInputBuffer: " + exc);

                                    stopDecoder();

                                    continue;
                                }

                                // A free slot resets the input failure count.
                                if (inIdx >= 0) {
                                    mDecoderInputUnhappy = 0;

                                    ByteBuffer buffer;
                                    if (Build.VERSION.SDK_INT < 21) {// - if version is lower than Android 5.0 or API 21
                                        buffer = mDecIn[inIdx];
                                    } else {
                                        buffer = mVDecoder.getInputBuffer(inIdx);
                                    }

                                    if (bufSize > 0) {
                                        byte[] buf = priletraLib.getVideoPesData();
                                        int capacity = buffer.capacity();

                                        // A packet larger than the slot is sent in slot-sized
                                        // pieces: only capacity bytes are copied and marked used,
                                        // and the rest stays in the packet. Example: 300000 bytes
                                        // into a 262144-byte slot sends 262144 now and 37856 on
                                        // the next pass.
                                        if (bufSize > capacity) {
                                            Log.i("[QVP]", "Video decoder failure - NAL size " + bufSize + " is greater than buffer size " + capacity + " / Consider increasing buffer size");
                                        } else {
                                            capacity = bufSize;
                                        }
                                        buffer.rewind();
                                        buffer.put(buf, 0, capacity);
                                        buffer.limit(capacity);

                                        if (Build.VERSION.SDK_INT <= 23) {
                                            try {
                                                buffer.compact();
                                            } catch (Exception ex) {
                                                Log.e("[QVP]", ex.toString());
                                                ex.printStackTrace();
                                            }
                                        }
                                        bufSize = capacity;
                                    }
                                    mPlayStarted = true;
                                    m_bDataQueued = true;
                                    flags = 0;
                                    // Trick mode: a PTS 20 or 40 ms from the previous one is the
                                    // second field and is queued with END_OF_STREAM, after which
                                    // the output poll waits up to 250 ms; any other PTS within 0.5
                                    // s is queued as an empty buffer with time 0; a larger gap
                                    // starts a new history.
                                    if(player_instance.mFastMode) {
                                        if (player_instance.mFastPTS.size() > 0) {
                                            long last_pts = player_instance.mFastPTS.elementAt(player_instance.mFastPTS.size() - 1);
                                            long delta = last_pts > pts ? last_pts - pts : pts - last_pts;
                                            if (delta == 1800 || delta == 3600) {
                                                Log.d(logTag, "=== This is second field, force EOS ===");
                                                flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                                            }else{
                                                if(delta < 45000){
                                                    // delta less than 0.5 sec then we most likely reached new position
                                                    pts = 0;
                                                }
                                                player_instance.mFastPTS.clear();
                                            }
                                        }
                                        if(pts != 0)
                                            player_instance.mFastPTS.add(pts);

                                        if(pts != 0)
                                            Log.e("[QVP]", "Queued PTS " + pts);
                                    }

                                    // For video type 1 the clock is anchored at input and the
                                    // queued time is built from the uptime-based timestamp instead
                                    // of the stream PTS; displayFrame maps it back with
                                    // timestampToPTS.
                                    if( pts!= 0 && priletraLib.getVideoType() == 1){
                                        setupSTC(pts);
                                        pts = ptsToTimestamp(pts); // TODO we can use timeBase from decoder to avoid potential deviation
                                    }
                                    // A zero PTS queues an empty buffer. Otherwise ticks become
                                    // microseconds: 90000 ticks become 1000000 µs.
                                    mVDecoder.queueInputBuffer(inIdx, 0, pts == 0 ? 0 : bufSize, pts * 1000 / 90, flags);

                                    // bufSize is now the number of bytes actually copied, so a
                                    // partly sent packet keeps its remainder.
                                    priletraLib.setUsedVideoPesSize(bufSize);
                                    if (priletraLib.getVideoPesDataSize() == 0) {
                                        priletraLib.advanceVideoPes();
                                    }
                                } else {
                                    // No free slot for 200 passes in a row flushes the decoder,
                                    // dropping everything queued in it.
                                    if (mDecoderInputUnhappy++ >= 200) {
                                        Log.e("[QVP]", "Video decoder not happy at input. Flushing.");
                                        mVDecoder.flush();
                                        mDecoderInputUnhappy = 0;
                                    }
                                }
                            }
                        }

                        if (mPlayStarted) {

                            if(!player_instance.isAmlogicPlayer){
                                // The output wait is 250 ms after an END_OF_STREAM input and 10 ms
                                // otherwise; both values are in microseconds.
                                time = (flags != 0) ? 250000 : 10000;
                                outIdx = mVDecoder.dequeueOutputBuffer(bufferInfo, time); // -- bufferInfo params offset, size, presentationTimeUs, flags.

                                if (outIdx >= 0) {
                                    mDecoderOutputUnhappy = 0;
                                    // Keeps re-pacing the same buffer until it is shown or
                                    // dropped; a pause request ends the loop even if the buffer is
                                    // still held.
                                    while (!mPause) {
                                        d = displayFrame(bufferInfo, outIdx);
                                        if (d <= 0) {
                                            break;
                                        }
                                        Thread.sleep(d);
                                    }
                                } else {
                                    switch (outIdx) {
                                        // Each timeout counts toward the 200-miss flush.
                                        case MediaCodec.INFO_TRY_AGAIN_LATER: {
                                            if (mDecoderOutputUnhappy++ >= 200) {
                                                Log.e("[QVP]", "Video decoder not happy at output. Flushing.");
                                                mVDecoder.flush();
                                                mDecoderOutputUnhappy = 0;
                                            }
                                            break; // we want to try again
                                        }
                                        // A new output format re-arms the size-change report and
                                        // makes the surface scale the picture to fit.
                                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: { // output format has changed, i.e. video size
                                            mFormat = mVDecoder.getOutputFormat();
                                            Log.i("[QVP]", "Video decoder output format {" + mFormat.toString() + "}");
                                            mVDecoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                                            mSendUpDown = true;
                                            break;
                                        }
                                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                                            if (Build.VERSION.SDK_INT < 21) { // this option is depricated
                                                Log.d("[QVP]", "Video decoder output buffers changed...");
                                                mDecOut = mVDecoder.getOutputBuffers();
                                            }
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                }
                            }

                            else {
                                // AmPlayer path: reads the PTS of the picture on screen and
                                // rebuilds its top bit from the last queued PTS.
                                long screenPts = AmPlayer.getPTS();
                                // rebuild bit 32 of the 33-bit PTS from the last queued PTS
                                if ((0x80000000L & screenPts) == 0) {
                                    // Example: with bit 31 of screenPts clear, bit 32 is copied
                                    // from the last queued pts, so screenPts 0x00001000 with pts
                                    // 0x100002000 gives 0x100001000.
                                    screenPts |= pts & 0x100000000L;
                                } else {
                                    // With bit 31 set, bit 32 is added when the queued pts has
                                    // bits 31 and 32 both set or both clear, and left off when
                                    // exactly one of them is set.
                                    long high = pts & 0x180000000L;
                                    if (high == 0x180000000L || high == 0) {
                                        screenPts |= 0x100000000L;
                                    }
                                }
                                // Outside trick mode the screen PTS keeps the shared clock
                                // anchored for the audio thread and triggers the first-picture
                                // report.
                                if(screenPts > 0 && !player_instance.mFastMode) {
                                    player_instance.newVideoPTS(screenPts);
                                    updatePlayingState();
                                }
                                mVideoCounter = 0;
                                // Reads as (screenPts > 0 && mSTC != 0) || mFastMode, since &&
                                // binds tighter than ||.
                                if (screenPts > 0 && player_instance.mSTC != 0 || player_instance.mFastMode) {
                                    if (player_instance.mFastMode) {
                                        Log.w("[QVP]", "Screen PTS " + screenPts);
                                    }
                                    priletraLib.setNowPlayingVideoPts(screenPts);
                                }

                                if(player_instance.mFastMode){
                                    Thread.sleep(200); // low limit to get 5 fps rewind
                                } else {
                                    Thread.sleep(2); // max FPS the video plane can display is 500 fps (each 2 milliseconds -> sleep 2)
                                }
                            }

                        }
                    }

                } catch(Exception e) {
                    // Any failure in a pass is logged and retried after 5 ms; the thread ends only
                    // on its exit flag.
                    Log.e("[QVP]", e.toString());
                    e.printStackTrace();
                    try { Thread.sleep(5); } catch (InterruptedException ix) { ix.printStackTrace(); }
                }
            }

            Log.i("[QVP]", "EXIT REQUEST");
        }
    }

    /*AUDIO THREAD*/
    private class PriletraAudioDecoder {

        /**
         * Fallback MIME type tried when the stream's MPEG audio type is not in mediaCodecs.
         */
        private static final String MPEG_AUDIO = "audio/mpeg";
        private final String logTag = getClass().getSimpleName();
        volatile private boolean mPause = false;                          // Flag is used to control audio play
        volatile private boolean mPaused = false;                         // Flag is used to control appearance of audio Android messages
        volatile private boolean mExitRequest = false;
        /**
         * Running count of 4-byte frames written to the current AudioTrack, reset whenever a track
         * is created.
         */
        volatile private int frames = 0;

        private MediaFormat mFormat = null;
        private MediaCodec mADecoder = null;
        private AudioTrack mAtrack = null;
        /**
         * Counts 5 ms waits with no audio packet outside trick mode; at 200 (about one second) a
         * warning is logged and the count restarts at 0. Error paths set it to 100, so the next
         * warning comes after about half that time.
         */
        private int nAudioCounter = 0;
        /**
         * nCurrentPTS and nCurrentTimesUs remember the last timestamp seen on input and on output;
         * nNextPTS and nNextTimeUs extrapolate from it while later units repeat that timestamp.
         * All four are -1 when there is no decoder.
         */
        private long nCurrentPTS = -1;
        private long nNextPTS = -1;
        private long nCurrentTimesUs = -1;
        private long nNextTimeUs = -1;

        private ByteBuffer[] mDecIn = null;
        private ByteBuffer[] mDecOut = null;

        /**
         * MIME types of every non-video decoder on the device, collected once in the constructor.
         */
        private List<String> mediaCodecs = new ArrayList<>();

        /**
         * Scans the device's decoders once; the audio thread is started, in the paused state, only
         * if at least one non-video type was found.
         */
        PriletraAudioDecoder() {
            MediaCodecInfo codecInfo;
            String mime;
            String[] types;
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                codecInfo = MediaCodecList.getCodecInfoAt(i);
                // Encoders are skipped, and each type of each remaining codec is kept unless it
                // starts with "video".
                if (!codecInfo.isEncoder()) {
                    types = codecInfo.getSupportedTypes();
                    for (int j = 0; j < types.length; j++) {
                        mime = types[j];
                        if (!mime.startsWith("video")) {
                            mediaCodecs.add(mime);
                        }
                    }
                }
            }
            if (mediaCodecs != null && mediaCodecs.size() != 0) {
                mPause = true;
                new Thread() {
                               public void run() {
                                   setName("PriletraPlayer audio thread");
                                   runAudioThread();
                               }
                }.start();
            } else {
                Log.e(logTag, "There are no audio codecs. can not play!");
                return;
            }
        }

        void pauseThread() {
            mPause = true;
        }

        void resumeThread() {
            mPause = false;
        }

        void notifyExit() {
            mExitRequest = true;
        }

        boolean isPaused() {
            return mPaused;
        }

        /**
         * Releases the codec and the AudioTrack, logging state errors, and resets the timestamp
         * trackers; the audio thread recreates what it needs on its next packet.
         */
        void stopDecoder() {
            long startTime = System.currentTimeMillis();

            if (mDecIn != null) {
                mDecIn = null;
            }
            if (mDecOut != null) {
                mDecOut = null;
            }
            if (mADecoder != null) {
                try {
                    mADecoder.stop();
                } catch (Exception io) {
                    Log.e(logTag, "Audio decoder - error stopping : " + io.toString());
                    io.printStackTrace();
                }
                try {
                    mADecoder.release();
                } catch (Exception io) {
                    Log.e(logTag, "Audio decoder - error releasing : " + io.toString());
                    io.printStackTrace();
                }
                mADecoder = null;
            }
            if (mAtrack != null) {
                try {
                    mAtrack.stop();
                } catch (IllegalStateException io) {
                    Log.e(logTag, "Audio track stop : " + io.toString());
                }
                try {
                    mAtrack.release();
                } catch (IllegalStateException io) {
                    Log.e(logTag, "Audio track release : " + io.toString());
                }
                mAtrack = null;
            }
            mFormat = null;
            nNextPTS = -1;
            nCurrentPTS = -1;
            nNextTimeUs = -1;
            nCurrentTimesUs = -1;

            long stopTime = System.currentTimeMillis();
            Log.d(logTag, "[TIMETRACK] Stopping audio decoder took " + (stopTime - startTime) +"ms");
        }

        /**
         * Creates and starts a MediaCodec audio decoder for the current track, or returns with
         * mADecoder still null when the type is unsupported or no codec fits. The AudioTrack is
         * not created here but when the codec reports its output format.
         */
        private void createDecoder() throws IOException {
            if (null != mADecoder) {
                Log.i(logTag, "Audio decoder already exists, skipping initialization of new one");
                return;
            }
            int rate = priletraLib.getCurrentAudioTrackSampleRate();
            AudioMimeType mimeType = null;
            // UnsupportedAudioException is logged and handled like an unsupported format.
            try{
                mimeType = priletraLib.getAudioMimeType();
            } catch (UnsupportedAudioException e) {
                Log.e(logTag, e.toString());
                return;
            }

            MediaFormat format = null;
            switch (mimeType){
                case MP4A_LATM: {
                    Log.i(logTag, "Detected AAC audio format, samplerate: " + rate);
                    // AAC in LATM: a sample rate of 0 from the library falls back to 48000, and
                    // the codec-specific data is a fixed two-byte value rather than one read from
                    // the stream.
                    format = MediaFormat.createAudioFormat(
                            MediaFormat.MIMETYPE_AUDIO_AAC,
                            rate != 0 ? rate : 48000,
                            priletraLib.getCurrentAudioTrackChannelType());
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) 0x11, (byte) 0x90}));
                    mADecoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                    break;
                }

                case MPEG:
                case MPEG_L1:
                case MPEG_L2: {
                    Log.i(logTag, "Detected MP3 audio format, samplerate: " + rate);
                    // MPEG audio: a sample rate of 0 falls back to 12000; the helper both builds
                    // the format and creates mADecoder.
                    format = createDecoder(mimeType.toString(), rate != 0 ? rate : 12000, priletraLib.getCurrentAudioTrackChannelType());
                    if (null == format) {
                        Log.e(logTag, "Can not create MediaFormat!");
                        return;
                    }
                    break;
                }

                default:
                    Log.i(logTag, "Unsupported audio format");
                    return;
            }

            // No surface is given; decoded PCM is read from the output buffers and written to an
            // AudioTrack by playAudio.
            mADecoder.configure(format, null, null, 0);
            mADecoder.start();
            if (Build.VERSION.SDK_INT < 21) {
                mDecIn = mADecoder.getInputBuffers();
                mDecOut = mADecoder.getOutputBuffers();
                Log.d(logTag, "Using depricated get*Buffers()");
            }
            // A fresh decoder starts with fresh timestamp tracking.
            nNextPTS = -1;
            nCurrentPTS = -1;
            nNextTimeUs = -1;
            nCurrentTimesUs = -1;

            if (null != playerCallBack) {
                playerCallBack.playerStatusCallback(PlayerStatus.NEWAUDIOTRACK);
            }
        }

        /**
         * Builds an audio MediaFormat and, as a side effect, creates mADecoder for the type. A
         * type missing from mediaCodecs is retried once as "audio/mpeg"; if that is missing too,
         * or creation fails, null is returned and no decoder exists.
         */
        private MediaFormat createDecoder(String mime, int sampleRate, int channelCount) {

            MediaFormat decoderFormat = null;

            if (mediaCodecs.contains(mime)) {
                decoderFormat = MediaFormat.createAudioFormat(mime, sampleRate, channelCount);

            } else if (!MPEG_AUDIO.equals(mime)) {
                Log.w(logTag, "Decoder does not have: " + mime + ". Trying: " + MPEG_AUDIO);
                return createDecoder(MPEG_AUDIO, sampleRate, channelCount);
            }

            if (decoderFormat != null) {
                try {
                    mADecoder = MediaCodec.createDecoderByType(mime);
                } catch (IOException e) {
                    Log.e(logTag, "Problem in decoder creation: " + e.toString());
                    e.printStackTrace();
                    return null;
                }
            }
            return decoderFormat;
        }

        /**
         * Paces one decoded PCM buffer and returns the newAudioPTS decision: below 0 the buffer is
         * released unplayed, 0 writes it to the track and releases it, and above 0 it is kept so
         * the caller sleeps and retries.
         */
        private int playAudio(MediaCodec.BufferInfo buffer, int outIdx, int rate) {

            // A new output timestamp restarts the running time; repeated timestamps continue from
            // nNextTimeUs, which grows by each played buffer's duration.
            if (buffer.presentationTimeUs != nCurrentTimesUs) {
                nNextTimeUs = buffer.presentationTimeUs;
                nCurrentTimesUs = buffer.presentationTimeUs;
            }
            int d = player_instance.newAudioPTS(nNextTimeUs);

            if (0 > d) {
                mADecoder.releaseOutputBuffer(outIdx, false);
            } else if (0 == d) {
				/* Some experiments say that
		                o[i] = (int)pcm[2*i] | (int)pcm[2*i+1] << 8;
                	this gives buggy sound, instead of just copying the buffer
                 */
                if (Build.VERSION.SDK_INT < 21) { // methods for api less then 21 are depricated
                    // Below API 21 the PCM is copied out of the array slot before the buffer is
                    // released, since MediaCodec may reuse a released buffer.
                    ByteBuffer decodedBuffer = mDecOut[outIdx];
                    final int size = buffer.size;
                    final byte[] buf = new byte[size];
                    decodedBuffer.get(buf);
                    decodedBuffer.clear();

                    mADecoder.releaseOutputBuffer(outIdx, false);
                    mAtrack.write(buf, 0, size);
                    frames += size / 4; //TODO why we need this ?
				} else {
                    ByteBuffer decodedBuffer = mADecoder.getOutputBuffer(outIdx);

                    // Write mode 0 is AudioTrack.WRITE_BLOCKING, so the call returns once the
                    // bytes are queued to the track, and only then is the buffer released.
                    mAtrack.write(decodedBuffer, buffer.size, 0);
                    frames += buffer.size / 4;

                    mADecoder.releaseOutputBuffer(outIdx, false);
                }

                // Example at 48000 Hz: 4096 bytes are 1024 frames, times 20 µs (1000000 / 48000
                // truncated), giving 20480 µs.
                final long duration = (buffer.size / 4) * (1000000 / rate); // Duration of one buffer played in microseconds
                nNextTimeUs += duration;
            }
            return d;

        }
        /**
         *  Audio packet ready to be decoded
         */
        private int playAudioDirect(byte[] pes, long pts ) {

            // Writes a packet of already decoded PCM straight to the AudioTrack when newAudioPTS
            // returns 0, looping over partial writes. On a write error it logs, moves
            // nAudioCounter to 100 and returns 0, so the caller stops retrying and advances past
            // the packet.
            int d = player_instance.newAudioPTS(pts);

            if(0 == d){
                int offset = 0;
                while(offset < pes.length){
                    int sent = mAtrack.write(pes, offset, pes.length - offset);
                    if (sent == AudioTrack.ERROR_INVALID_OPERATION) {
                        nAudioCounter = 100; //TODO why is this needed ?
                        Log.e(logTag, "Invalid operation on audio track");
                        return 0;
                    }
                    if (sent == AudioTrack.ERROR_BAD_VALUE) {
                        nAudioCounter = 100;
                        Log.e(logTag, "Bad value for audio track");
                        return 0;
                    }
                    if (sent == AudioTrack.ERROR) {
                        nAudioCounter = 100;
                        Log.e(logTag, "Generic error for audio track");
                        return 0;
                    }
                    if(sent <= 0){
                        nAudioCounter = 100;
                        Log.e(logTag, "Zero write to audio track");
                        return 0;
                    }
                    offset += sent;
                    if(offset < pes.length){
                        Log.e(logTag, "Audio partial write: "+ sent);
                    }
                }
                // Counts 4 bytes per frame, matching the 16-bit stereo track created for this
                // path.
                frames += pes.length/4;
            }
            return d;

        }

        /**
         * PCM that priletraLib has already decoded goes straight to the AudioTrack. Otherwise the
         * compressed PES goes through MediaCodec.
         */
        private void runAudioThread() {

            int inIdx;
            int outIdx;

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int rate=0;

            // Audio thread loop: pause handshake, no-audio watchdog, dropping of late packets,
            // then either the direct PCM path or the MediaCodec path. An exception releases the
            // decoder and track so the next pass rebuilds them.
            while (!mExitRequest) {

                try {

                    // As on the video thread, the pause is acknowledged only here and never during
                    // a codec call.
                    if(mPause){

                        if (!mPaused) {
                            Log.i(logTag, "Audio thread paused...");
                            mPaused = true;
                        }
                        Thread.sleep(10);
                        continue;
                    }
                    else{
                        if (mPaused) {
                            Log.i(logTag, "Audio thread resumed...");
                            mPaused = false;
                        }
                    }

                    // Logs the no-audio warning once per 200 empty waits and restarts the count.
                    if (nAudioCounter == 200) {
                        Log.w(logTag, "No audio stream...");
                        nAudioCounter = 0;
                        Thread.sleep(5);
                        continue;
                    }

                    if (!priletraLib.isAudioPesReady()) { // - Audio PES is full packet and ready to be decoded, after that it should be advanced otherwise it will always return true
                        Thread.sleep(5);
                        if (player_instance.mFastMode == false)
                            nAudioCounter++;
                        continue;
                    }

                    long audioPts;
                    audioPts = priletraLib.getAudioPesPts();
                    // Late packets are dropped before any decoding; with no clock yet newAudioPTS
                    // returns 5, so packets are kept until the video thread sets mSTC.
                    if(player_instance.newAudioPTS(audioPts) < 0){
                        priletraLib.advanceAudioPes();
                        continue;
                    }

                    // A new audio stream releases the codec and track so both are rebuilt for its
                    // format.
                    if (priletraLib.isAudioNew()) {
                        stopDecoder();
                    }

                    // Direct path: the library already delivers PCM for this packet.
                    if(priletraLib.isAudioDecoded()) {

                        if (mAtrack == null) { // TODO: support single shift to different sampling rate ( think postpone the change till buffers are exausted )
                            rate = priletraLib.getCurrentAudioTrackSampleRate();
                            int chl = AudioFormat.CHANNEL_OUT_STEREO;
                            int encoding = AudioFormat.ENCODING_PCM_16BIT;
                            // The track buffer is three times the platform minimum for 16-bit
                            // stereo at the track's rate.
                            int size = AudioTrack.getMinBufferSize(rate, chl, encoding) * 3;
                            Log.d(logTag, "MinBufferSize for rate(" + rate + "): " + size);

                            try {
                                mAtrack = new AudioTrack(
                                        AudioManager.STREAM_MUSIC,
                                        rate,
                                        chl,
                                        encoding,
                                        size,
                                        AudioTrack.MODE_STREAM);
                            } catch (IllegalArgumentException pe) {
                                Log.e(logTag, "New track creation error: " + pe.getMessage());
                                // A failed track leaves mAtrack null and the packet unconsumed, so
                                // the next pass tries again with the same packet.
                                nAudioCounter = 100;
                                continue;
                            }

                            try{
                                mAtrack.play();
                            } catch (IllegalStateException pe) {
                                Log.e(logTag, "Audio playback start error: " + pe.getMessage());
                                nAudioCounter = 100;
                                continue;
                            }

                            frames = 0;

                            if (null != playerCallBack) {
                                playerCallBack.playerStatusCallback(PlayerStatus.NEWAUDIOTRACK);
                            }
                        }

                        audioPts = priletraLib.getAudioPesPts();

                        byte[] pes = priletraLib.getAudioPesData();

                        // The same packet is retried after each positive wait and then advanced,
                        // whether it was played, dropped or hit a write error; a pause request
                        // ends the retry and the packet is still advanced.
                        while (!mPause) {

                            int d = playAudioDirect(pes, audioPts);

                            if (d <= 0) {
                                break;
                            }
                            Thread.sleep(d);
                        }
                        priletraLib.advanceAudioPes();
                    }

                    else {
                        // MediaCodec path: the decoder is created lazily, and rate is read for the
                        // duration estimates.
                        if (mADecoder == null) {
                            createDecoder();
                            rate = priletraLib.getCurrentAudioTrackSampleRate();
                        }
                        // With no decoder for this audio, its packet is dropped as a late one is.
                        if (mADecoder == null) {
                            priletraLib.advanceAudioPes();
                            continue;
                        }

                        // Compressed audio is held back until the video thread has anchored the
                        // clock.
                        if(player_instance.mSTC == 0){
                            Thread.sleep(5);
                            continue;
                        }
                        // Polls for an input slot for at most 10 µs, so the loop alternates
                        // between input and output rather than blocking.
                        inIdx = mADecoder.dequeueInputBuffer(10);
                        if (inIdx >= 0) {
                            ByteBuffer buffer;
                            if (Build.VERSION.SDK_INT < 21) {
                                buffer = mDecIn[inIdx];
                            } else {
                                buffer = mADecoder.getInputBuffer(inIdx);
                            }
                            // One whole packet goes into one slot; unlike video, audio packets are
                            // not split.
                            int bufSize = priletraLib.getAudioPesDataSize();
                            int flags = 0;
                            audioPts = priletraLib.getAudioPesPts();

                            byte[] buf = priletraLib.getAudioPesData();
                            buffer.rewind();
                            buffer.put(buf);
                            buffer.limit(bufSize);
                            if (Build.VERSION.SDK_INT <= 23) {
                                try {
                                    buffer.compact();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // A packet with a new PTS resets the running time; packets repeating
                            // the previous PTS get the previous value plus the estimated duration.
                            if (audioPts != nCurrentPTS) {
                                nNextPTS = audioPts;
                                nCurrentPTS = audioPts;
                            }

                            mADecoder.queueInputBuffer(inIdx, 0, bufSize, nNextPTS, flags);
                            // The step uses bufferInfo from the last dequeued output, so it is 0
                            // before any output. Example at 48000 Hz with a 4096-byte output: 1024
                            // × 20 µs = 20480 µs, times 90 / 1000 gives 1843 ticks.
                            final long duration = (bufferInfo.size / 4) * (1000000 / rate) * 90 / 1000; // Duration of one buffer in PTS units
                            nNextPTS += duration;
                            priletraLib.advanceAudioPes();
                        }

                        // Output is polled for at most 10 µs each pass.
                        outIdx = mADecoder.dequeueOutputBuffer(bufferInfo, 10);
                        switch (outIdx) {
                            case MediaCodec.INFO_TRY_AGAIN_LATER: {
                                continue;
                            }
                            // The AudioTrack for this path is built when the codec reports its
                            // format, using the track's rate and channel type with the platform
                            // minimum buffer size.
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: { // output format has changed
                                mFormat = mADecoder.getOutputFormat();
                                Log.i(logTag, "Audio decoder output format {" + mFormat.toString() + "}");

                                rate = priletraLib.getCurrentAudioTrackSampleRate();
                                int chl = priletraLib.getCurrentAudioTrackChannelType();
                                int encoding = AudioFormat.ENCODING_PCM_16BIT;

                                int size = AudioTrack.getMinBufferSize(rate, chl, encoding);
                                Log.d(logTag, "MinBufferSize for rate(" + rate + "): " + size);

                                mAtrack = new AudioTrack(
                                        AudioManager.STREAM_MUSIC,
                                        rate,
                                        chl,
                                        encoding,
                                        size,
                                        AudioTrack.MODE_STREAM);
                                mAtrack.play();
                                frames = 0;
                                continue;
                            }
                            // Only below API 21 is the output array fetched again.
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                                if (Build.VERSION.SDK_INT < 21) { // methods for api less then 21 are depricated
                                    Log.i(logTag, "Audio decoder output buffers changed...");
                                    mDecOut = mADecoder.getOutputBuffers();
                                }
                                continue;
                            }
                            default: {
                                // Keeps re-pacing the same buffer until it is played or dropped; a
                                // pause request ends the loop with the buffer still held.
                                while (!mPause) { // use all buffers waiting in the output queue, else holes appear in the stream
                                    int d = playAudio(bufferInfo, outIdx, rate);
                                    if (d <= 0) {
                                        break;
                                    }
                                    Thread.sleep(d);
                                }
                                break;
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e(logTag, e.toString());
                    e.printStackTrace();
                    // Releasing the codec and track after any error makes the next pass rebuild
                    // them from scratch.
                    stopDecoder();
                }
            }
        }
    }

    /**
     * Performs a channel change on its own thread while holding ccLock, which tune took before
     * starting it. The lock is released in finally, after which any queued rewind is replayed.
     */
    private class ChannelTuner extends Thread {

        /**
         * Runs on the calling thread, so the _Q fields are set before the new thread starts.
         */
        ChannelTuner(int channelID, long time, String aquaIP, int aquaPort, OTTParams ottParams) {

            m_nID_Q = channelID;
            m_nTime_Q = time;
            m_sAddr_Q = aquaIP;
            m_nPort_Q = aquaPort;
            m_oOttParams_Q = ottParams;
        }

        public void run() {

            try {

                if(mExitRequest)
                    return;

                // Decoders are released and the clock cleared before tuning, so nothing decoded
                // from the previous channel remains when the threads resume.
                stopDecoders();
                clearSyncValues();
                tune();
                // Requests queued while tuning are tuned before the threads resume, and again
                // afterwards to catch any that arrived during resumeThreads.
                checkIfNextChannelIsWaiting();
                resumeThreads();
                checkIfNextChannelIsWaiting();

            } catch (Exception ss) {

                // A failed tune still tunes any waiting request before the finally block releases
                // the lock.
                checkIfNextChannelIsWaiting();
            } finally {
                checkIfNextChannelIsWaiting();
                ccLock.release();
                checkIfActionIsQueued();
            }
        }

        /**
         * Drains nextChannel: copies it into the _Q fields and tunes, repeating while new requests
         * keep arriving. Unlike the play/pause variant, it neither stops decoders nor clears the
         * clock between tunes.
         */
        private void checkIfNextChannelIsWaiting() {

            if(mExitRequest)
                return;

            while (nextChannel != null) {
                synchronized (nextChannel) {
                    m_nID_Q = nextChannel.channelId;
                    m_nTime_Q = nextChannel.time;
                    m_sAddr_Q = nextChannel.ip;
                    m_nPort_Q = nextChannel.port;
                    m_oOttParams_Q = nextChannel.ottParams;
                }
                nextChannel = null;
                tune();
            }
        }

        /**
         * Tunes with the current _Q fields; an OTT session first gets the address and a start
         * bitrate, the last sampled bitrate when positive and the OTTParams value otherwise.
         */
        private void tune() {

            if(mExitRequest)
                return;

            if (priletraIptv != null) {
                priletraIptv.tuneToChannel(m_nID_Q, new Date(m_nTime_Q), m_sAddr_Q, m_nPort_Q);
            } else {

                priletraOtt.setAquaAddress(m_oOttParams_Q.aquaIP, m_oOttParams_Q.connectionCount, m_oOttParams_Q.aquaPortBase, m_oOttParams_Q.aquaPortCount);

                // Example: after a channel ran at a sampled 4000, the next tune starts at 4000
                // even if its OTTParams says 1500.
                priletraOtt.setStartBitrate(currentBitrate > 0 ? currentBitrate:m_oOttParams_Q.startBitrate);

                priletraOtt.tuneToChannel2(m_nID_Q, new Date(m_nTime_Q));
            }

        }

    }

    /*
     * ip - null if OTT
     */

    private class ChannelTunerParams{
        /**
         * For OTT requests ip is null and port is 0; only the IPTV tune call reads them.
         */
        int channelId;
        long time;
        String ip;
        int port;
        OTTParams ottParams;

        public ChannelTunerParams(int channelId, long time, String ip, int port,
                                  OTTParams ottParams) {
            super();
            this.channelId = channelId;
            this.time = time;
            this.ip = ip;
            this.port = port;
            this.ottParams = ottParams;
        }
    }

    /**
     * Runs a pause or resume on its own thread; the caller has already taken ccLock, and run
     * releases it at the end even after an exception.
     */
    private class ChannelPlayPause extends Thread {
        ChannelPlayPause(boolean bPause){ m_bPause_Q = bPause; }

        public void run() {

            try {

                // Pause: the library and threads stop, AmPlayer's codec is paused, the audio
                // decoder and track are released, and the clock is cleared so playback re-anchors
                // on resume.
                if (m_bPause_Q) {
                    priletraLib.pause();
                    pauseThreads();

                    if(isAmlogicPlayer) {
                        AmPlayer.pauseCodec();
                    }

                    aDecoder.stopDecoder();

                    // Only video type 1 loses its decoder here; its queued times were built from
                    // mSTC and mTimeBase, which are cleared just below.
                    if (priletraLib.getVideoType() == 1) {
                        vDecoder.stopDecoder();
                    }
                    clearSyncValues();

                    if(playerCallBack != null) {
                        playerCallBack.playerStatusCallback(PlayerStatus.PAUSE);
                    }
                    // A channel change queued during the pause is tuned now, and playback resumes
                    // on it.
                    checkIfNextChannelIsWaitingAfterPlayPause();

                } else {
                    // Leaving trick mode rebuilds the decoders and restarts the library with the
                    // player kind; clearSyncValues ends fast mode before the threads resume.
                    if (PriletraPlayer.this.mFastMode) {

                        stopDecoders();
                        priletraLib.play(isAmlogicPlayer);
                        clearSyncValues();
                        resumeThreads();

                        checkIfNextChannelIsWaitingAfterPlayPause();

                    } else {
                        // Plain resume: the codec and decoders kept during the pause continue, and
                        // the cleared clock is re-anchored by the next picture.
                        if(PriletraPlayer.this.isAmlogicPlayer){
                            AmPlayer.resumeCodec();
                        }

                        priletraLib.play();
                        resumeThreads();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after either branch because exceptions are caught above; releasing the lock
            // lets the next operation in, and queued rewinds are then replayed.
            ccLock.release();
            checkIfActionIsQueued();
        }

        /**
         * Drains waiting channel changes like ChannelTuner does, but restarts the decoders and
         * clears the clock for each one, and calls tuneToChannel without setting a start bitrate.
         * Exceptions are swallowed so run still releases the lock.
         */
        private void checkIfNextChannelIsWaitingAfterPlayPause() {
            try {

                if(mExitRequest)
                    return;

                while (nextChannel != null) {
                    synchronized (nextChannel) {
                        m_nID_Q = nextChannel.channelId;
                        m_nTime_Q = nextChannel.time;
                        m_sAddr_Q = nextChannel.ip;
                        m_nPort_Q = nextChannel.port;
                        m_oOttParams_Q = nextChannel.ottParams;
                    }
                    nextChannel = null;

                    if(mExitRequest)
                        return;

                    stopDecoders();
                    clearSyncValues();
                    if (priletraIptv != null) {
                        priletraIptv.tuneToChannel(m_nID_Q, new Date(m_nTime_Q), m_sAddr_Q, m_nPort_Q);
                    } else {
                        priletraOtt.setAquaAddress(m_oOttParams_Q.aquaIP, m_oOttParams_Q.connectionCount, m_oOttParams_Q.aquaPortBase, m_oOttParams_Q.aquaPortCount);
                        priletraOtt.tuneToChannel(m_nID_Q, new Date(m_nTime_Q));
                    }

                    resumeThreads();
                }
            } catch (Exception ex) {

            }

        }

    }

    /**
     * Reports the first picture after a restart once, on a new thread so the callback cannot stall
     * the video thread. In trick mode it sends FORWARD or BACKWARD with the speed as a positive
     * number (rewindSpeed -8 gives BACKWARD, 8); otherwise it sends LIVE when
     * PriletraNative.GetReceiverMode() returns 1 and NORMAL for any other value.
     */
    private void updatePlayingState(){
        if(!m_bVideoPlayed){
            m_bVideoPlayed = true;
            Log.d(logTag, "[TIMETRACK] Displaying first picture took " + (System.currentTimeMillis() - vDecoder.startTime) +"ms");
            if(null != playerCallBack )
                new Thread(){
                    @Override
                    public void run() {
                        if(null != playerCallBack ) {
                            if (PriletraPlayer.this.mFastMode) {
                                playerCallBack.playerStatusCallback((rewindSpeed < 0) ? PlayerStatus.BACKWARD : PlayerStatus.FORWARD, rewindSpeed < 0 ? -rewindSpeed : rewindSpeed);
                            } else {
                                playerCallBack.playerStatusCallback(PriletraNative.GetReceiverMode() == 1 ? PlayerStatus.LIVE : PlayerStatus.NORMAL);
                            }
                        }
                    }
                }.start();
        }
    }

    /**
     * Created with the Looper of the thread that builds the player, so mRunnable runs on that
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Samples the current bitrate once a second and keeps the last positive value; it reposts
     * itself each time, and only the constructor starts it.
     */
    private Runnable mRunnable = new Runnable()  {
        @Override
        public void run() {
            if (null != priletraLib) {
                final int t = priletraLib.getCurrentBitrate();
                if (t > 0) {
                    currentBitrate = t;
                }
            }

            if (null != mHandler) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Stops the sampling by removing pending runs of mRunnable; currentBitrate keeps its last
     * value for the next tune.
     */
    private void removeBitrateUpdates() {
        if ((null != mHandler) && (null != mRunnable)) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeMessages(0);
        }
    }
}
