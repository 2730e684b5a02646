/*
 * Holds optional player_id and device_type overrides read from the session part of the config.
 * Values that are missing, fail to read, or fail Util.isEmptyOrNullOrNullStr stay null. Each
 * getter takes the caller's default and returns it in place of a null value. The constructor is
 * package-private, so only code in this package creates instances; a null root gives an instance
 * whose values are both null.
 */
package com.priletra.android.tools.config;

import com.priletra.android.tools.Util;

import org.json.JSONObject;

public class SessionParams {

    private String playerId, deviceType;

    /**
     * Values missing or empty in config stay null, so App's default session values are used
     * instead.
     */

    SessionParams(JSONObject root) {

        if(root ==null){
            return;
        }

        if(root.has(KEY.player_id)){
            try {
                playerId = root.getString(KEY.player_id);
                // A value this check rejects is reset to null, so the getter falls back to the
                // default.
                if(Util.isEmptyOrNullOrNullStr(playerId)){
                    playerId = null;
                    Util.log("Session param " + KEY.player_id + " is empty in config! Will use App's default session params!");
                }
            } catch (Exception e){
                Util.log("Problem, while trying to get " + KEY.player_id + " from session params, will use App's default session params!=> " + e.toString());
            }
        }
        if(root.has(KEY.device_type)){
            try {
                deviceType = root.getString(KEY.device_type);
                if(Util.isEmptyOrNullOrNullStr(deviceType)){
                    deviceType = null;
                    Util.log("Session param " + KEY.device_type + " is empty in config! Will use App's default session params!");
                }
            } catch (Exception e){
                Util.log("Problem, while trying to get " + KEY.device_type + " from session params, will use App's default session params!=> " + e.toString());
            }
        }

        // Logs the values parsed, with null shown for any field that will use a default.
        Util.log("Config " + toString());

    }

    /**
     * @param defaultPlayerId will be used if value from config was empty.
     */
    public String getPlayerId(String defaultPlayerId) {

        // Example: with no usable player_id in config, getPlayerId("abc") logs and returns "abc".
        if(this.playerId==null){
            Util.log("playerId from config is empty, so using default playerId => " + defaultPlayerId);
            return defaultPlayerId;
        }
        return playerId;
    }

    /**
     * @param defaultDeviceType will be used if value from config was empty.
     */
    public String getDeviceType(String defaultDeviceType) {

        if(this.deviceType==null){
            Util.log("deviceType from config is empty, so using default deviceType => " + defaultDeviceType);
            return defaultDeviceType;
        }
        return deviceType;
    }

    @Override
    public String toString() {
        return "sessionParams: " +
                "\n\t" + KEY.player_id + " => " + playerId +
                "\n\t" + KEY.device_type + " => " + deviceType +
                "\n"
                ;
    }

    /**
     * Package-private JSON field names read from the session params object.
     */
    interface KEY{
        String player_id = "player_id";
        String device_type = "device_type";
    }

}
