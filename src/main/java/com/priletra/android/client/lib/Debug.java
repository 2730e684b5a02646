package com.priletra.android.client.lib;

/**
 * Static Class to expose hidden methods in {@link com.priletra.android.client.lib.PriletraNative}
 */
 class Debug {

    /**
     * Get current state of Priletra iptv part.
     * @return long value describing state of iptv
     */
    public static long GetReceiverMode() {
        // Each method here only forwards to the matching PriletraNative call and adds no checks or
        // conversions.
        return PriletraNative.GetReceiverMode();
    }

    /**
     * Returns current playback status of playback.
     * @return int value defining playback status
     */
    public static int GetPlaybackStatus() {
        return PriletraNative.GetPlaybackStatus();
    }
    
    /**
     * Get the renditions bitrate list from iptv.
     * @return String renditions list
     */
    public static String GetBitrateList() {
        return PriletraNative.GetBitrateList();
    }


    /**
     * Get the timestamp on last visible GOP frame.
     * @return long timestamp
     */
    public static long GetLastVisibleGOPTime() {
        return PriletraNative.GetLastVisibleGOPTime();
    }
}
