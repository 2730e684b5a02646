/*
 * Loads the application configuration, either from a bundled assets file or from a URL kept in
 * resources, and records the outcome in static flags that other code reads. load returns null on
 * success and returns this on any failure. Two network failures are recognised by their message
 * text: they still mark the configuration as loaded and set a second flag telling which case
 * happened.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;

import com.priletra.android.generic.tv.app.R;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.config.AppConfig;
import com.priletra.android.tools.exceptions.UnsupportedCfgVersion;

import org.json.JSONObject;

public class ConfigServerParam extends ServerParam {
    /**
     * Static, so the flags outlive the instance that set them. load sets loaded on success and on
     * the two recognised failures.
     */
    private static boolean loaded = false;
    private static boolean incDeviceDate = false;
    private static boolean serverNoResponse = false;

    public static boolean isLoaded() {
        return loaded;
    }

    public static void setIsLoaded(boolean isLoaded) {
        loaded = isLoaded;
    }

    public static boolean isIncDeviceDate() {
        return incDeviceDate;
    }

    public static void setIsIncDeviceDate(boolean isDate) {
        incDeviceDate = isDate;
    }

    public static boolean isServerNoResponse() {
        return serverNoResponse;
    }

    public static void setServerNoResponse(boolean isServerNoResponse) {
        serverNoResponse = isServerNoResponse;
    }

    enum Error {
        UNSUPPORTED_CFG_VERSION
    }

    public ConfigServerParam(Activity activity, ServerSignal serverSignal) {
        super(activity, serverSignal);
    }

    public ConfigServerParam load() {
        // Cleared on each call so an earlier certificate failure does not carry over.
        // serverNoResponse is not cleared here.
        incDeviceDate = false;
        try {
            // A boolean resource picks the source: "data.json" from assets, or the URL in the
            // configUrl string resource.
            if (Util.getBoolFromRes(activity, R.bool.readConfigJsonFromAssets)) {
                Util.log("Using local json cfg from assets");
                String config = Util.loadDataFromAssets(activity, "data.json");
                JSONObject jsonObject = new JSONObject(config);
                AppConfig.parse(activity, jsonObject);
            } else {
                String configUrl = Util.getStrFromRes(activity, R.string.configUrl);
                AppConfig.parse(activity, configUrl);
            }
            loaded = true;

            return null;
        } catch (UnsupportedCfgVersion e) {
            Util.log("There wos problem while loading app config 1: " + e.toString());
        } catch (Exception e) {
            Util.log("There wos problem while loading app config 2: " + e.toString());

            // A certificate-path error sets loaded with incDeviceDate, and an unresolvable host
            // sets loaded with serverNoResponse, so callers can tell these cases apart. Any other
            // exception leaves both flags untouched.
            if (e.getMessage() != null && e.getMessage().contains("Trust anchor for certification path not found")) {
                loaded = true;
                incDeviceDate = true;
            } else if (e.getMessage() != null && e.getMessage().contains("No address associated with hostname")) {
                loaded = true;
                serverNoResponse = true;
            }
        }
        return this;
    }
}
