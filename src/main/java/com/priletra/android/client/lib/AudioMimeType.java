/*
 * Lists audio MIME types, each constant overriding toString to give its MIME string, so
 * MP4A_LATM.toString() yields "audio/mp4a-latm" rather than the constant name.
 */
package com.priletra.android.client.lib;

/**
 * Enumeration of possible audio mime types
 */
enum AudioMimeType {
    MPEG {
        @Override
        public String toString() {
            return "audio/mpeg";
        }
    },
    MPEG_L1 {
        @Override
        public String toString() {
            return "audio/mpeg-L1";
        }
    },
    MPEG_L2 {
        @Override
        public String toString() {
            return "audio/mpeg-L2";
        }
    },
    MP4A_LATM {
        @Override
        public String toString() {
            return "audio/mp4a-latm";
        }
    }
    ;

    /**
     * Being abstract, every constant must supply its own string.
     */
    public abstract String toString();

}
