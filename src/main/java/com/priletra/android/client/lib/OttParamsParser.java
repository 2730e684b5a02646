/*
 * Reads OTT connection settings from the "ott" object of a JSON config into this object's
 * inherited OTTParams fields. If ott has a "fmoverride" array, each entry is parsed into its own
 * OTTParams in fmoverrideList. Otherwise, or when that array is empty or every entry fails, the
 * single main values are read from ott itself. Optional bitrate, mode and threshold values are
 * then applied, each skipped on its own when absent or malformed. Errors are logged, not thrown,
 * so callers get an object holding whatever was set before a failure.
 */
package com.priletra.android.client.lib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OttParamsParser extends PriletraPlayer.OTTParams {

    /**
     * Stays null unless at least one fmoverride entry parsed; when it is set, the main connection
     * fields of this object are not read from ott.
     */
    private List<PriletraPlayer.OTTParams> fmoverrideList;

    /**
     * Get parsed fm override list
     * @return {@link java.util.List<com.priletra.android.client.lib.PriletraPlayer.OTTParams>} parsed fm override list
     */
    List<PriletraPlayer.OTTParams> getFmoverrideList() {
        return fmoverrideList;
    }
    OttParamsParser(JSONObject jsonObject) {
        JSONObject ottJO = null;
        try {
            // Without an ott object nothing is set and the constructor returns, leaving
            // fmoverrideList null.
            ottJO = jsonObject.getJSONObject(KEY.ott);
        } catch (JSONException e) {
            Helper.log("There was problem while retrieving ott object from json, so can not work: " + e.toString());
            return;
        }

        try {
                if(ottJO.has(KEY.fmoverride)){
                    parseFmoverrideList(ottJO);
                } else {
                    parseMainParams(ottJO, null);
                }
            // Reached only if the required values parsed without throwing; a bad required value
            // also skips every optional setting.
            parseAdditionalParams(ottJO);
        } catch (JSONException e) {
            Helper.log("Problem while retrieving aquaIp or aquaPort or aquaPortBase or aquaPortCount from json, can not work! " + e.toString());
        }
        catch (NullPointerException e) {
            Helper.log("aquaIp is empty in ott json, can not work! " + e.toString());
        } catch (IllegalArgumentException e) {
            // parseMainParams throws this for a non-positive count or port base and also for an
            // empty aquaIp.
            Helper.log("connectionsCount , aquaPortBase or aquaPortCount is zero or negative in ott json, can not work!");
        }
    }

    private void parseFmoverrideList(JSONObject ottJO) throws JSONException {
        Helper.log("fmoverride is in cfg, so reading multiple aquaIp, aquaPortBase and aquaPortCount");
        JSONArray fmoverrideJA = ottJO.getJSONArray(KEY.fmoverride);
        int size = fmoverrideJA.length();
        if(size > 0){
            fmoverrideList = new ArrayList<PriletraPlayer.OTTParams>(size);
            for(int index = 0; index < size; index++){
                try {
                    // Each entry fills a fresh OTTParams, and a failing entry is only logged, so
                    // later entries are still tried.
                    PriletraPlayer.OTTParams params = parseMainParams(fmoverrideJA.getJSONObject(index), new PriletraPlayer.OTTParams());
                    fmoverrideList.add(params);
                } catch (Exception e) {
                    Helper.log("There was some problem, with fmoverrid item " + index + " : " + e.toString());
                }
            }
            // For example, three entries all missing aquaIp leave the list empty; it is reset to
            // null and the main values are read from ott, and a failure there propagates to the
            // constructor.
            if(fmoverrideList.size() <= 0) {
                fmoverrideList = null;
                Helper.log("There is problem with every fmoverride item, so trying to parse single aquaIp, aquaPortBase and aquaPortCount");
                parseMainParams(ottJO, null);
            }
        } else { // fmoverride list is empty, need to parse main params aquaIp and aquaPorts
            Helper.log("fmoverride list is empty, trying to parse single aquaIp, aquaPortBase and aquaPortCount");
            parseMainParams(ottJO, null);
            parseAdditionalParams(ottJO);
        }
    }

    /**
     * Checks connectionsCount, aquaPortBase, aquaPortCount and aquaIp in that order before storing
     * any, so a failure leaves the target unchanged; a missing or non-convertible key raises
     * JSONException. A non-null jo receives the values and is returned, while null stores them
     * into this object and returns null.
     */
    private PriletraPlayer.OTTParams parseMainParams(JSONObject ott, PriletraPlayer.OTTParams jo ) throws JSONException {
        int connectionsCount = ott.getInt(KEY.connectionsCount);
        if(connectionsCount <= 0){
            throw new IllegalArgumentException();
        }
        int aquaPortBase = ott.getInt(KEY.aquaPortBase);
        if(aquaPortBase <= 0){
            throw new IllegalArgumentException();
        }
        int aquaPortCount = ott.getInt(KEY.aquaPortCount);
       if(aquaPortCount <= 0){
            throw new IllegalArgumentException();
       }
        String aquaIp = ott.getString(KEY.aquaIp);
        // An empty ip is rejected in the same way as non-positive numbers.
        if((null == aquaIp) || (Helper.EMPTY_STR.equals(aquaIp))) {
            throw  new IllegalArgumentException("ip should not be null or empty!");
        }
        if(null != jo) { //remember values
            jo.setAquaIP(aquaIp);
            jo.setConnectionCount(connectionsCount);
            jo.setAquaPortBase(aquaPortBase);
            jo.setAquaPortCount(aquaPortCount);
            return jo;
        } else { //all correct -> set parameters
            setAquaIP(aquaIp);
            setConnectionCount(connectionsCount);
            setAquaPortBase(aquaPortBase);
            setAquaPortCount(aquaPortCount);
        }
        return null;
    }

    /**
     * Each optional key is read independently: a wrongly typed value is logged and leaves that
     * setting unchanged while the others still apply; org.json also converts a numeric string such
     * as "500" to 500.
     */
    private void parseAdditionalParams(JSONObject ott){
        // starting bitrate
        if(ott.has(KEY.startBitrate)) {
            try {
                int startBitrate = ott.getInt(KEY.startBitrate);
                setStartBitrate(startBitrate);
            } catch (JSONException e) {
                Helper.log("Problem while retrieving startBitrate from json, so skipping: " + e.toString());
            }
        } else {
            Helper.log("There is no startBitrate field, so skipping");
        }

        // maximum bitrate
        if(ott.has(KEY.maxBitrate)) {
            try {
                int maxBitrate = ott.getInt(KEY.maxBitrate);
                setMaxBitrate(maxBitrate);
            } catch (JSONException e) {
                Helper.log("Problem while retrieving maxBitrate from json, so skipping: " + e.toString());
            }
        } else {
            Helper.log("There is no maxBitrate field, so skipping");
        }

        // multi pipe mode
        if(ott.has(KEY.multiPipeMode)) {
            try {
                boolean multiPipeMode = ott.getBoolean(KEY.multiPipeMode);
                setMultipipeMode(multiPipeMode);
            } catch (JSONException e) {
                Helper.log("Problem while retrieving multiPipeMode from json, so skipping: " + e.toString());
            }
        } else {
            Helper.log("There is no multiPipeMode field, so skipping");
        }

        // low latency mode
        if(ott.has(KEY.lowLatencyMode)) {
            try {
                boolean lowLatencyMode = ott.getBoolean(KEY.lowLatencyMode);
                setLowLatencyMode(lowLatencyMode);
            } catch (JSONException e) {
                Helper.log("Problem while retrieving lowLatencyMode from json, so skipping: " + e.toString());
            }
        } else {
            Helper.log("There is no lowLatencyMode field, so skipping");
        }

        //Network threshold
        if(ott.has(KEY.networkThreshold)){
            try{
                // The value is assigned to the inherited field directly and also passed to the
                // setter.
                networkThreshold = ott.getInt(KEY.networkThreshold);
                setNetworkThreshold(networkThreshold);
                Helper.log("networkThreshold: " + networkThreshold);
            } catch (JSONException e) {
                Helper.log("There was some problem while parsing networkThreshold: " + e.toString());
            }
        } else {
           Helper.log("This config does not have networkThreshold information");
        }
    }

    /**
     * "ott" names the outer config object; the other keys are its members, or members of each
     * fmoverride entry.
     */
    public interface KEY {
        public static final String ott = "ott";

        public static final String fmoverride = "fmoverride";
        public static final String aquaPortBase = "aquaPortBase";
        public static final String aquaPortCount = "aquaPortCount";
        public static final String aquaIp = "aquaIp";
        public static final String connectionsCount = "connectionsCount";
        public static final String startBitrate = "startBitrate";
        public static final String maxBitrate = "maxBitrate";
        public static final String multiPipeMode = "multiPipeMode";
        public static final String lowLatencyMode = "lowLatencyMode";
        public static final String networkThreshold = "networkThreshold";
    }
}
