/*
 * Stand-in for libPriletraAndroidClientLib.so, the native player engine behind
 * com.priletra.android.client.lib.PriletraNative, which is not in the tree.
 *
 * It keeps what it is given (servers, ports, channel, time, speed, settings) and reports through
 * PriletraNative's callbacks from its own thread, as the engine does. It fetches no media: once a
 * tune is taken it hands the Java decoders the video of its own stream, one small H.264 PES per
 * frame (25 a second; one a second of stream time while winding), whose PTS is the playing
 * position on the 90 kHz clock and whose bytes name the channel and time; it has no audio track.
 * The playing position starts at the tuned time (live when no time or a time not before now is
 * given) and moves in real time at the set speed. Times crossing JNI are Priletra's 64-bit format
 * (see Helper.java), in UTC.
 */
#define _DEFAULT_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define FN(type, name) JNIEXPORT type JNICALL Java_com_priletra_android_client_lib_PriletraNative_##name
#define MAX_SERVERS 16
/* the stream's picture: size, frame time, and the stream time between key frames while winding */
#define VIDEO_WIDTH 1280
#define VIDEO_HEIGHT 720
#define FRAME_MS 40
#define GOP_MS 1000

/* libCallback reasons, as in PriletraNative */
enum { QAPID_LIVEREACHED = 1, QAPID_LASTGOPPLAYED = 5, QAPID_CONNECT_FAILED = 6 };

static JavaVM *vm;
static jclass nativeClass;
static jmethodID libCallbackId, logCallbackId;
static pthread_t worker;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
#define LOCKED(stmt) do { pthread_mutex_lock(&mu); stmt; pthread_mutex_unlock(&mu); } while (0)

static struct {
    int running, generation, initialized;
    char servers[MAX_SERVERS][64];
    int serverCount, portBase, portCount;
    char v3Server[64], fccAddr[64], mcast[64];
    int v3Threads, fccPort, proto;
    /* tuning: the position is pos0 at t0 (ms since 1970) and moves by speed ms per ms */
    int channel, tuned, pending, waitingPts, live, paused, speed, ffStep, fbStep;
    int64_t pos0, t0, ccTime;
    /* video: the next frame's position at normal speed, the last frame's, the PES being handed over */
    int64_t nextFrame, lastFrame, pesPts;
    int newVideo, pesSize, pesUsed;
    unsigned char pes[128];
    int status, active, closed;
    int switchLevel, multiPipe, lowLatency, audioPredecode, avSync, avBuffering;
    jlong maxBitrate, startBitrate;
    int fccBitrate, fccVbr, fccMaxLiveWait, fccNoSignal, fccLineBandwidth, fccExtraPackets;
    int fccRecovery, fccShaper, fccDetector, fccPrebuf, fccCloseFetch, fccVerbose;
    double fccFetchMultiplier, fccRecbufSecs;
} st = { .waitingPts = 1, .ffStep = 2, .fbStep = 2 };

static int64_t nowMs(void) {
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return (int64_t) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static jlong msToTime64(int64_t ms) {
    time_t s = (time_t) (ms / 1000);
    struct tm tm;
    gmtime_r(&s, &tm);
    return ((jlong) (tm.tm_year + 1900) << 48) | ((jlong) (tm.tm_mon + 1) << 40) | ((jlong) tm.tm_mday << 32)
           | ((jlong) tm.tm_hour << 24) | ((jlong) tm.tm_min << 16) | ((jlong) tm.tm_sec << 8) | (ms % 1000 * 256 / 1000);
}

static int64_t time64ToMs(jlong t) {
    struct tm tm = {0};
    tm.tm_year = (int) (t >> 48) - 1900;
    tm.tm_mon = (int) ((t >> 40) & 0xFF) - 1;
    tm.tm_mday = (int) ((t >> 32) & 0xFF);
    tm.tm_hour = (int) ((t >> 24) & 0xFF);
    tm.tm_min = (int) ((t >> 16) & 0xFF);
    tm.tm_sec = (int) ((t >> 8) & 0xFF);
    return (int64_t) timegm(&tm) * 1000 + (t & 0xFF) * 1000 / 256;
}

static void timeStr(int64_t ms, char *buf, size_t len) {
    time_t s = (time_t) (ms / 1000);
    struct tm tm;
    gmtime_r(&s, &tm);
    strftime(buf, len, "%Y-%m-%d %H:%M:%S", &tm);
}

/* A tune is taken: its stream is being received. */
#define RECEIVING (st.tuned && !st.pending)

/* Callers hold mu. The position never passes live. */
static int64_t position(int64_t now) {
    int64_t p = st.pos0 + (now - st.t0) * st.speed;
    return p > now ? now : p;
}

/* A new speed or place starts the video there: its next frame is due at once. */
static void restartVideo(int64_t now) {
    st.nextFrame = position(now);
    st.lastFrame = INT64_MIN / 2;
}

static void setSpeed(int speed) {
    int64_t now = nowMs();
    st.pos0 = position(now);
    st.t0 = now;
    st.speed = speed;
    restartVideo(now);
}

static void goIdle(void) {
    st.tuned = st.pending = st.live = st.paused = st.speed = st.pesSize = 0;
    st.waitingPts = 1;
    st.closed += st.active;
    st.active = 0;
}

static void logLine(JNIEnv *env, const char *msg) {
    jstring s = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticVoidMethod(env, nativeClass, logCallbackId, s);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
    (*env)->DeleteLocalRef(env, s);
}

/* Sends one event to PriletraNative.libCallback: reason, position, forward/backward, last time. */
static void libEvent(JNIEnv *env, int reason, int64_t pos, int forward, const char *separation) {
    char last[32];
    timeStr(pos, last, sizeof last);
    jstring lastTime = (*env)->NewStringUTF(env, last), na = (*env)->NewStringUTF(env, "N/A"),
            sep = (*env)->NewStringUTF(env, separation);
    (*env)->CallStaticIntMethod(env, nativeClass, libCallbackId, reason, msToTime64(pos), forward, 0,
                                lastTime, lastTime, na, na, na, sep, JNI_FALSE);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
    (*env)->DeleteLocalRef(env, lastTime);
    (*env)->DeleteLocalRef(env, na);
    (*env)->DeleteLocalRef(env, sep);
}

/* The engine's own thread: takes tunes and notices reaching live, every 100 ms. */
static void *run(void *arg) {
    int generation = (int) (intptr_t) arg;
    JNIEnv *env;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "Priletra OTT", NULL };
    if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, &args) != JNI_OK) return NULL;
    jmethodID logOn = (*env)->GetStaticMethodID(env, nativeClass, "IsLogCallbackEnabled", "()Z");
    jmethodID libOn = (*env)->GetStaticMethodID(env, nativeClass, "IsLibCallbackEnabled", "()Z");
    int logs = (*env)->CallStaticBooleanMethod(env, nativeClass, logOn);
    int events = (*env)->CallStaticBooleanMethod(env, nativeClass, libOn);
    LOCKED(st.initialized = generation == st.generation);
    if (logs) logLine(env, "Priletra OTT started");

    for (;;) {
        char msg[256] = "";
        int connectFailed = 0, liveReached = 0;
        int64_t now = nowMs(), pos = 0;
        pthread_mutex_lock(&mu);
        if (generation != st.generation) {
            pthread_mutex_unlock(&mu);
            break;
        }
        if (st.pending) {
            st.pending = 0;
            if (st.serverCount == 0) {
                connectFailed = 1;
                goIdle();
            } else {
                st.active = st.serverCount;
                st.newVideo = 1;
                restartVideo(now);
                char at[32];
                timeStr(position(now), at, sizeof at);
                snprintf(msg, sizeof msg, "Channel %d %s from %s ports %d-%d over %d connection(s)%s%s",
                         st.channel, st.live ? "live" : at, st.servers[0], st.portBase,
                         st.portBase + st.portCount - 1, st.serverCount, st.mcast[0] ? ", multicast " : "", st.mcast);
            }
        }
        if (st.tuned && !st.live && st.speed > 0 && position(now) >= now) {
            liveReached = 1;
            st.live = 1;
            st.status = 1;
            setSpeed(1);
        }
        pos = position(now);
        pthread_mutex_unlock(&mu);

        if (logs && msg[0]) logLine(env, msg);
        if (events && connectFailed) libEvent(env, QAPID_CONNECT_FAILED, now, 1, "N/A");
        if (events && liveReached) {
            libEvent(env, QAPID_LIVEREACHED, pos, 1, "LIVE");
            libEvent(env, QAPID_LASTGOPPLAYED, pos, 1, "LIVE");
        }
        usleep(100000);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* The worker leaves at its next tick, since its generation is over; a stop from a callback on the
 * worker itself does not wait for it. */
static void stopWorker(void) {
    int running;
    LOCKED(running = st.running; st.running = st.initialized = 0; st.generation++; goIdle());
    if (running) {
        if (pthread_equal(pthread_self(), worker)) pthread_detach(worker);
        else pthread_join(worker, NULL);
    }
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVm, void *reserved) {
    (void) reserved;
    vm = javaVm;
    return JNI_VERSION_1_6;
}

static void copyString(JNIEnv *env, jstring s, char *dst, size_t len) {
    dst[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(dst, len, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

#define GET(type, name, expr) FN(type, name)(JNIEnv *e, jclass c) { type r; LOCKED(r = (expr)); return r; }
#define SET(type, name, stmt) FN(void, name)(JNIEnv *e, jclass c, type v) { LOCKED(stmt); }

/* Lifecycle */
FN(void, StartPriletraOTT)(JNIEnv *env, jclass cls) {
    stopWorker();
    if (nativeClass == NULL) {
        nativeClass = (*env)->NewGlobalRef(env, cls);
        libCallbackId = (*env)->GetStaticMethodID(env, cls, "libCallback",
                "(IJIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)I");
        logCallbackId = (*env)->GetStaticMethodID(env, cls, "logCallback", "(Ljava/lang/String;)V");
    }
    LOCKED(st.running = pthread_create(&worker, NULL, run, (void *) (intptr_t) st.generation) == 0);
}
FN(void, StopPriletraOTT)(JNIEnv *e, jclass c) { stopWorker(); }
GET(jboolean, PriletraOTTInitialized, st.initialized)

/* Servers */
FN(void, OptionsClearServers)(JNIEnv *e, jclass c) { LOCKED(st.serverCount = 0); }
FN(void, OptionsAddServer)(JNIEnv *env, jclass c, jstring ip) {
    char buf[64];
    copyString(env, ip, buf, sizeof buf);
    LOCKED(if (st.serverCount < MAX_SERVERS) strcpy(st.servers[st.serverCount++], buf));
}
FN(void, OptionsSetPorts)(JNIEnv *e, jclass c, jint base, jint count) { LOCKED(st.portBase = base; st.portCount = count); }
FN(void, OptionsSetV3Server)(JNIEnv *env, jclass c, jstring ip, jint threads) {
    char buf[64];
    copyString(env, ip, buf, sizeof buf);
    LOCKED(strcpy(st.v3Server, buf); st.v3Threads = threads);
}
FN(void, SetFCCAddr)(JNIEnv *env, jclass c, jstring ip, jint port) {
    char buf[64];
    copyString(env, ip, buf, sizeof buf);
    LOCKED(strcpy(st.fccAddr, buf); st.fccPort = port);
}

/* Tuning and play state. The tune itself is taken by the worker thread. */
FN(void, TuneToChannel)(JNIEnv *env, jclass c, jint channel, jlong time, jstring mcast, jint proto) {
    char buf[64];
    copyString(env, mcast, buf, sizeof buf);
    int64_t now = nowMs(), at = time > 0 ? time64ToMs(time) : now;
    LOCKED(
        if (st.tuned) st.closed += st.active;
        st.active = 0;
        strcpy(st.mcast, buf);
        st.proto = proto;
        st.channel = channel;
        st.tuned = st.pending = st.waitingPts = 1;
        st.pesSize = 0;
        st.live = at >= now;
        st.pos0 = st.live ? now : at;
        st.t0 = now;
        st.speed = 1;
        st.paused = st.status = 0;
        st.ccTime = now);
}
GET(jboolean, IsPlaying, st.tuned && !st.pending)
GET(jboolean, IsPlaybackPaused, st.paused)
GET(jboolean, WaitingPTS, st.waitingPts)
GET(jint, GetReceiverMode, !st.tuned ? 0 : st.live ? 1 : 2)
/* 0 idle, 1 playing, 2 paused, 3 forward, 4 backward */
GET(jint, GetMode, !st.tuned ? 0 : st.paused ? 2 : st.speed == 1 ? 1 : st.speed > 1 ? 3 : 4)
GET(jint, GetPlaybackStatus, st.status)
FN(void, ClearPlaybackStatus)(JNIEnv *e, jclass c) { LOCKED(st.status = 0); }
GET(jlong, GetLastCCTime, st.ccTime)
FN(void, SwitchToIdle)(JNIEnv *e, jclass c) { LOCKED(goIdle()); }
/* Reports a change of play state through the log callback, with the position it starts from. */
static void playLog(JNIEnv *env, const char *what) {
    char msg[96], at[32];
    int tuned;
    LOCKED(tuned = st.tuned; timeStr(position(nowMs()), at, sizeof at));
    if (!tuned || nativeClass == NULL) return;
    snprintf(msg, sizeof msg, "%s at %s", what, at);
    logLine(env, msg);
}
FN(void, SwitchToPause)(JNIEnv *e, jclass c) {
    LOCKED(if (st.tuned) { setSpeed(0); st.paused = 1; st.live = 0; });
    playLog(e, "Paused");
}
FN(void, SwitchToPlay)(JNIEnv *e, jclass c) {
    LOCKED(if (st.tuned) { setSpeed(1); st.paused = 0; });
    playLog(e, "Playing");
}
FN(void, SwitchToPlayDual)(JNIEnv *e, jclass c, jboolean back) {
    LOCKED(if (st.tuned) { setSpeed(1); st.paused = 0; });
    playLog(e, "Playing");
}
/* Forward at nx times real time (never past live); backward at nx times, which leaves live. */
static void forward(int nx) {
    st.ffStep = nx;
    if (st.tuned) { setSpeed(st.live ? 1 : nx); st.paused = 0; }
}
static void backward(int nx) {
    st.fbStep = nx;
    if (st.tuned) { setSpeed(-nx); st.paused = st.live = 0; }
}
static void wind(JNIEnv *env, int back, int nx) {
    char what[32];
    LOCKED(if (back) backward(nx); else forward(nx));
    snprintf(what, sizeof what, "%s %dx", back ? "Backward" : "Forward", nx);
    playLog(env, what);
}
FN(void, SwitchToFFX)(JNIEnv *e, jclass c, jlong nx) { wind(e, 0, (int) nx); }
FN(void, SwitchToFBX)(JNIEnv *e, jclass c, jlong nx) { wind(e, 1, (int) nx); }
FN(void, SwitchToFF)(JNIEnv *e, jclass c) { wind(e, 0, st.ffStep); }
FN(void, SwitchToFB)(JNIEnv *e, jclass c) { wind(e, 1, st.fbStep); }

/* Position */
GET(jlong, GetVisibleTime, st.tuned ? msToTime64(position(nowMs())) : 0)
GET(jlong, GetNearestGOPTime, st.tuned ? msToTime64(position(nowMs())) : 0)
GET(jlong, GetLastVisibleGOPTime, st.tuned ? msToTime64(position(nowMs())) : 0)
FN(void, SetVisibleTime)(JNIEnv *e, jclass c, jlong time) {
    int64_t now = nowMs(), at = time64ToMs(time);
    LOCKED(st.pos0 = at < now ? at : now; st.t0 = now; st.live = at >= now; restartVideo(now));
}
/* The first picture shown ends the wait for a PTS. */
FN(void, UpdateVisiblePTS)(JNIEnv *e, jclass c, jlong pts) { LOCKED(st.waitingPts = 0); }
FN(jlong, GetLastGOPPTS)(JNIEnv *e, jclass c) { return 0; }

/* Connections and bitrate. Nothing is received, so bitrate, link quality and round trip are 0. */
GET(jint, GetActiveConnects, st.active)
GET(jint, GetClosedConnects, st.closed)
FN(jint, GetBitrate)(JNIEnv *e, jclass c) { return 0; }
FN(jint, GetLinkQuality)(JNIEnv *e, jclass c) { return 0; }
FN(jint, GetRoundTripTime)(JNIEnv *e, jclass c) { return 0; }
FN(jint, GetCurrentSub)(JNIEnv *e, jclass c) { return 0; }
FN(jstring, GetBitrateList)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ""); }
FN(jstring, GetBitrateListJSON)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "{\"bitratelist\":[]}"); }
GET(jint, GetSwitchLevel, st.switchLevel)
SET(jint, SetSwitchLevel, st.switchLevel = v)
GET(jlong, GetMaxBitrate, st.maxBitrate)
SET(jlong, SetMaxBitrate, st.maxBitrate = v)
GET(jlong, GetStartBitrate, st.startBitrate)
SET(jlong, SetStartBitrate, st.startBitrate = v)
GET(jint, GetMultiPipeMode, st.multiPipe)
SET(jboolean, MultiPipeMode, st.multiPipe = v != 0)
GET(jint, GetLowLatencyMode, st.lowLatency)
SET(jboolean, LowLatencyMode, st.lowLatency = v != 0)
GET(jboolean, GetAudioPredecode, st.audioPredecode)
SET(jboolean, SetAudioPredecode, st.audioPredecode = v)
GET(jboolean, GetAvPESSynchronize, st.avSync)
SET(jboolean, SetAvPESSynchronize, st.avSync = v)
GET(jboolean, GetAvPESBuffering, st.avBuffering)
SET(jboolean, SetAvPESBuffering, st.avBuffering = v)
FN(void, IssueAVResync)(JNIEnv *e, jclass c) { /* nothing is buffered to resync */ }

/* FCC settings of the IPTV part, kept as given */
SET(jint, FCCDefaultChannelBitrate, st.fccBitrate = v)
SET(jint, FCCDefaultChannelVBR, st.fccVbr = v)
SET(jint, FCCMaxLiveWaitTime, st.fccMaxLiveWait = v)
SET(jint, FCCNoSignalTimeLimit, st.fccNoSignal = v)
SET(jdouble, FCCFetchMultiplayer, st.fccFetchMultiplier = v)
SET(jint, FCCLineBandwidthOverride, st.fccLineBandwidth = v)
SET(jint, FCCFetchExtraPackets, st.fccExtraPackets = v)
SET(jint, FCCRecoveryProcentage, st.fccRecovery = v)
SET(jint, FCCShaperPeriodSecs, st.fccShaper = v)
SET(jdouble, FCCRecbufSizeSeconds, st.fccRecbufSecs = v)
SET(jint, FCCDetectorPartSize, st.fccDetector = v)
SET(jint, FCCPrebufPartSize, st.fccPrebuf = v)
SET(jint, FCCCloseFetchIfNoLive, st.fccCloseFetch = v)
SET(jint, FCCVerbose, st.fccVerbose = v)

/* Elementary streams. Video: a frame is due when the playing position reaches the next frame at
 * normal speed, or has moved a GOP from the last one while winding; nothing comes while paused.
 * Its PES is an access unit delimiter and an SEI whose user data names the channel and time, with
 * the position as PTS (33 bits of 90 kHz). Callers hold mu. */
static int videoPes(int64_t now) {
    if (st.pesSize > st.pesUsed) return 1;
    if (!RECEIVING || st.paused || st.speed == 0) return 0;
    int64_t pos = position(now), at;
    if (st.speed == 1) {
        if (pos < st.nextFrame) return 0;
        if (pos - st.nextFrame > GOP_MS) st.nextFrame = pos; /* fell behind: go on from here */
        at = st.nextFrame;
        st.nextFrame += FRAME_MS;
    } else {
        if (llabs(pos - st.lastFrame) < GOP_MS) return 0;
        at = pos;
    }
    st.lastFrame = at;
    /* AUD; SEI of type 5 (user data unregistered): size, 16-byte UUID (zero), the text; stop bit */
    static const unsigned char head[29] = { 0, 0, 0, 1, 0x09, 0xF0, 0, 0, 0, 1, 0x06, 0x05 };
    char text[32];
    timeStr(at, text, sizeof text);
    memcpy(st.pes, head, sizeof head);
    int n = snprintf((char *) st.pes + sizeof head, sizeof st.pes - sizeof head - 1, "channel %d %s.%03d",
                     st.channel, text, (int) (at % 1000));
    st.pes[12] = (unsigned char) (16 + n);
    st.pes[sizeof head + n] = 0x80;
    st.pesSize = sizeof head + n + 1;
    st.pesUsed = 0;
    st.pesPts = (at * 90) & 0x1FFFFFFFFLL;
    if (st.pesPts == 0) st.pesPts = 1;
    return 1;
}

/* PESReady waits 10 ms when no PES is ready, as the decoder loops poll it. */
FN(jboolean, PESReady)(JNIEnv *e, jclass c, jboolean video) {
    int ready = 0;
    if (video) LOCKED(ready = videoPes(nowMs()));
    if (!ready) usleep(10000);
    return ready ? JNI_TRUE : JNI_FALSE;
}
FN(jboolean, PESDecoded)(JNIEnv *e, jclass c, jboolean video) { return JNI_FALSE; }
FN(jint, GetPESDataSize)(JNIEnv *e, jclass c, jboolean video) {
    jint r = 0;
    if (video) LOCKED(r = st.pesSize - st.pesUsed);
    return r;
}
FN(jbyteArray, GetPESData)(JNIEnv *env, jclass c, jboolean video) {
    unsigned char buf[sizeof st.pes];
    int n = 0;
    if (video) LOCKED(n = st.pesSize - st.pesUsed; memcpy(buf, st.pes + st.pesUsed, n));
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) buf);
    return a;
}
FN(jlong, GetPESDataDirect)(JNIEnv *e, jclass c, jboolean video) { return 0; }
FN(jlong, GetPESPTS)(JNIEnv *e, jclass c, jboolean video) {
    jlong r = 0;
    if (video) LOCKED(r = st.pesSize > st.pesUsed ? st.pesPts : 0);
    return r;
}
/* Every video PES holds a whole picture that decodes on its own. */
GET(jboolean, GetPESKF, st.pesSize > st.pesUsed)
FN(void, PESUsed)(JNIEnv *e, jclass c, jboolean video, jlong size) {
    if (video) LOCKED(st.pesUsed = size >= st.pesSize - st.pesUsed ? st.pesSize : st.pesUsed + (int) size);
}
FN(void, PESAdvance)(JNIEnv *e, jclass c, jboolean video) { if (video) LOCKED(st.pesSize = st.pesUsed = 0); }
FN(jbyteArray, GetCSD0)(JNIEnv *env, jclass c) { return (*env)->NewByteArray(env, 0); }
FN(jbyteArray, GetCSD1)(JNIEnv *env, jclass c) { return (*env)->NewByteArray(env, 0); }
FN(jbyteArray, GetCSD2)(JNIEnv *env, jclass c) { return (*env)->NewByteArray(env, 0); }
/* Raised when a tune's stream begins. */
GET(jboolean, NewVideoFlag, st.newVideo)
FN(void, ClearNewVideoFlag)(JNIEnv *e, jclass c) { LOCKED(st.newVideo = 0); }
FN(jboolean, NewAudioFlag)(JNIEnv *e, jclass c) { return JNI_FALSE; }
FN(void, ClearNewAudioFlag)(JNIEnv *e, jclass c) { }

/* Video properties of the stream being received (0 = AVC); none before a tune is taken. There is
 * no audio track. */
FN(jint, GetVideoDecoder)(JNIEnv *e, jclass c) { return 0; }
FN(jint, GetVideoNALSize)(JNIEnv *e, jclass c) { return 4; }
GET(jint, GetVideoWidth, RECEIVING ? VIDEO_WIDTH : 0)
GET(jint, GetVideoHeight, RECEIVING ? VIDEO_HEIGHT : 0)
GET(jfloat, GetVideoAspectRatio, RECEIVING ? (jfloat) VIDEO_WIDTH / VIDEO_HEIGHT : 0)
GET(jfloat, GetVideoFrameRate, RECEIVING ? 1000.0f / FRAME_MS : 0)
FN(jboolean, Convert)(JNIEnv *e, jclass c, jbyteArray src, jint sw, jint sh, jint ss, jint fmt, jint dw, jint dh,
                      jint ds, jbyteArray dst) { return JNI_FALSE; }
FN(jint, GetAudioTrackCount)(JNIEnv *e, jclass c) { return 0; }
FN(jint, GetCurrentAudioTrack)(JNIEnv *e, jclass c) { return -1; }
FN(void, SetCurrentAudioTrack)(JNIEnv *e, jclass c, jint index) { /* no track to select */ }
FN(jint, GetCurrentAudioTrackType)(JNIEnv *e, jclass c) { return 0; }
FN(jint, GetAudioTrackType)(JNIEnv *e, jclass c, jint index) { return 0; }
FN(jint, GetAudioTrackLanguage)(JNIEnv *e, jclass c, jint index) { return -1; }
FN(jint, GetLangIDByShortName)(JNIEnv *e, jclass c, jstring name) { return -1; }
FN(jstring, HSCGetLangDescByID)(JNIEnv *env, jclass c, jint id) { return (*env)->NewStringUTF(env, ""); }
FN(jint, GetCurrentAudioTrackMP3Layer)(JNIEnv *e, jclass c) { return 0; }
FN(jint, GetCurrentAudioTrackSampleRate)(JNIEnv *e, jclass c) { return 0; }
FN(jint, GetCurrentAudioTrackFrameLength)(JNIEnv *e, jclass c) { return 0; }
FN(jint, GetCurrentAudioTrackStereo)(JNIEnv *e, jclass c) { return 0; }
