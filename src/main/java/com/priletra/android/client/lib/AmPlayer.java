/*
 * Wraps a native codec library behind static methods that only forward once the library has
 * loaded. load() loads it at most once and sets the shared loaded flag. Every other method checks
 * that flag first. If loading failed, or load() was never called, each method does nothing, or
 * returns 0. Callers must therefore call load() before openCodec, write and the rest, or those
 * calls silently have no effect.
 */
package com.priletra.android.client.lib;

class AmPlayer {

    private static boolean loaded;

    static void load() {
		if(loaded)
            return;
		try {
			System.loadLibrary("AmPlayer");
			loaded = true;
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

    static int openCodec(int Id, int sampleRate, int channels, int isPtsOut,
                         int format) {
        // Returns 0 when the library is not loaded, which a caller cannot tell apart from a native
        // result of 0.
        return (loaded) ? native_openCodec(Id, sampleRate, channels, isPtsOut,
                format) : 0;
    }

    static void write(long buf, int size) {
        if (loaded) {
            native_write(buf, size);
        }
    }

    static void pauseCodec() {
        if (loaded) {
            native_pauseCodec();
        }
    }

    static void resumeCodec() {
        if (loaded) {
            native_resumeCodec();
        }
    }

    static void setTrickmode(int speed) {
        if (loaded) {
            nativeSetTrickmode(speed);
        }
    }

    static int closeCodec() {
        if (loaded) {
            return  native_closeCodec();
        }
        return 0;
    }

    static void setBlackoutPolicy(int policy) {
        if (loaded) {
            native_setBlackoutPolicy(policy);
        }
    }

    static long getPTS() {
        if (loaded) {
            return native_getPTS();
        }
        return 0;
    }

    static void checkinPTS(long pts) {
        if (loaded) {
            native_checkinPTS(pts);
        }
    }

    private static native int  native_openCodec(int Id, int sampleRate,
                                                int channels, int isPtsOut, int format);
	private static native void native_write(long buf, int size);
	private static native void native_pauseCodec();
	private static native void native_resumeCodec();
	private static native void nativeSetTrickmode(int speed);
	private static native int  native_closeCodec();
	private static native void native_setBlackoutPolicy(int policy);
	private static native long native_getPTS();
	private static native void native_checkinPTS(long pts);

}
