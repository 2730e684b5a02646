/*
 * Reads advertising settings from a JSON object into plain fields that callers read through
 * getters. The "adEnabled" flag is read first; only when it is true are the four ids read from the
 * nested "adConfig" object, using the key names in KEY.
 */
package com.priletra.android.tools.additional;

import com.priletra.android.tools.Util;

import org.json.JSONObject;

public class Adds {
    private boolean adEnabled;

    private int networkId;
    private int siteId;
    private String pageId;
    private int formatId;

    public Adds(JSONObject json) {
        try {
            adEnabled = json.getBoolean(KEY.adEnabled);

            // When ads are disabled, the ids keep their defaults: 0 for the ints and null for
            // pageId.
            if (!adEnabled) return;

            JSONObject adsConfig = json.getJSONObject("adConfig");

            networkId = adsConfig.getInt(KEY.networkId);
            siteId = adsConfig.getInt(KEY.siteId);
            pageId = String.valueOf(adsConfig.getInt(KEY.pageId));
            // formatId is read as a string and then parsed, while pageId is read as an int and
            // kept as its decimal text, so 42 becomes "42". Any failure is only logged, and fields
            // assigned before it keep their values.
            formatId = Integer.parseInt(adsConfig.getString(KEY.formatId));
        } catch (Exception e) {
            Util.log("There was some problem, while trying to parse adds: " + e.toString());
        }
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getPageId() {
        return pageId;
    }

    public int getFormatId() {
        return formatId;
    }

    public interface KEY {
        String adEnabled = "adEnabled";

        String formatId = "formatId";
        String networkId = "networkId";
        String pageId = "pageId";
        String siteId = "siteId";
    }
}
