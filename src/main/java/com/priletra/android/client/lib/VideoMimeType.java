/*
 * Lists three video codecs, and each constant's toString gives its MIME type string instead of the
 * constant name.
 */
package com.priletra.android.client.lib;

enum VideoMimeType {
    // H.264 Advanced Video Coding
    AVC {
        @Override
        public String toString() {
            return "video/avc";
        }
    },
    MPEG2 {
        @Override
        public String toString() {
            return "video/mpeg2";
        }
    },
    // H.265 High Efficiency Video Coding
    HEVC {
        @Override
        public String toString() {
            return "video/hevc";
        }
    };

    /**
     * Being abstract, toString must be overridden by every constant, so none can fall back to the
     * enum name.
     */
    @Override
    abstract public String toString();
}
