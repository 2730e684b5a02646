/*
 * Detects particular TV hardware from Util.getDeviceName(): an exact, case-insensitive match for
 * one model and substring checks for the other.
 */
package com.priletra.android.tools;

public class Device {
    public static final String FIRE_TV_STICK_GEN_2 = "Amazon AFTT";
    public static boolean isAmazonFireTvStick(){
        return FIRE_TV_STICK_GEN_2.equalsIgnoreCase(Util.getDeviceName());
    }

    public static boolean isNvidiaShield(){
        String deviceName = Util.getDeviceName();
        // Only the six listed casings match, so a form such as "nVidia" matches none.
        return deviceName.contains("nvidia") || deviceName.contains("shield") || deviceName.contains("Nvidia") || deviceName.contains("NVIDIA") || deviceName.contains("SHIELD") || deviceName.contains("Shield");
    }
}
