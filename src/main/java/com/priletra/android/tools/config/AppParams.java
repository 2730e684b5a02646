/*
 * Builds one application's settings from a JSON config object. The constructor stores the name and
 * the client library object, then passes the same root to nested parameter classes and to private
 * parse helpers, one after another. Each helper logs and keeps its default when a key is missing
 * or malformed, so a partly broken config still yields a usable object. Getters then expose the
 * results without further parsing. Root must be non-null, because parseAppUpdateUrl calls root.has
 * without a null check.
 */
package com.priletra.android.tools.config;

import com.priletra.android.tools.Util;
import com.priletra.android.tools.additional.Adds;
import com.priletra.android.tools.exceptions.DBManagerException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses and stores data related to some application.
 */

public class AppParams {

    private final JSONObject clientLibParams;
    private final String name;
    private final PlayerParams playerParams;
    /**
     * Created eagerly and filled later by compose(root), so getUiStructure never returns null.
     */
    private final UIStructure uiStructure = new UIStructure();
    /**
     * Both flags stay false unless their keys hold readable booleans.
     */
    private boolean isPixEnabled, isVoiceDetectionEnabled;
    private Adds adds;
    private STBLessParams stbLessParams;
    /**
     * Stays null when the config has no readable "shift" object, so callers of getTimeShift must
     * handle null.
     */
    private TimeShift timeShift;
    /**
     * Starts as SessionParams(null), whose values are both null, so its getters return the
     * caller's defaults. It is replaced only when a "sessionParams" object parses.
     */
    private SessionParams sessionParams = new SessionParams(null);

    /**
     * Set only when AppConfig.isDBManager() is true; otherwise getDbManagerParams returns null.
     */
    private DBManagerParams dbManagerParams;
    // fieldName = appUpdateUrl
    // default value=null
    private String appUpdateUrl;

    // fieldName = iptvMode
    // default value = false
    private boolean isIptv;

    /**
     * Null unless the config holds a string under "statisticsUrl".
     */
    private String statisticsUrl;

    /**
     * Channel id to width/height ratio. It stays null unless "aspect_ratio" is true and
     * "channelsId" is an object.
     */
    private Map<Integer, Double> aspectMap;

    /**
     *
     * @throws NullPointerException If appName or root param is null.
     */
    public AppParams(String appName, JSONObject clientLibParams, JSONObject root) throws NullPointerException, DBManagerException {

        // Checked before anything else, so a null name fails before any parsing or logging.
        if (appName == null) {
            throw new NullPointerException("App param name should not be null!");
        }
        // Assigned first because several later helpers put the name into their log messages.
        name = appName;
        playerParams = new PlayerParams(root);
        this.clientLibParams = clientLibParams;

        // Built only in DB manager mode; its DBManagerException is the one checked failure that
        // aborts construction.
        if (AppConfig.isDBManager()) {
            dbManagerParams = new DBManagerParams(root);
        }
        uiStructure.compose(root);
        parseAppUpdateUrl(root);
        parseIpTvMode(root);
        parseTimeShift(root);
        parseSTBLessParams(root);
        parsePixState(root);
        parseVoiceDetectionState(root);
        parseStatisticsUrl(root);
        parseAdds(root);
        parseAspects(root);
        parseSessionParams(root);

    }


    private void parseAppUpdateUrl(JSONObject root){
        if(root.has(KEY.appUpdateUrl)){
        try {
            appUpdateUrl = root.getString(KEY.appUpdateUrl);
            // An empty value, or one made of exactly one space, is stored as null. The getter then
            // reports no update URL.
            if(Util.isEmptyOrNull(appUpdateUrl) || " ".equalsIgnoreCase(appUpdateUrl)){
               appUpdateUrl = null;
               Util.log("appUpdateUrl is empty so updates are disabled!");
            }
        } catch (JSONException e) {
            // On a read failure appUpdateUrl keeps its default of null.
            Util.log("There was some problem while parsing json's " + KEY.appUpdateUrl + " field, so by default appUpdateUrl is empty and updates are disabled: " + e.toString());
        }
        } else {
            Util.log("Config does not have " + KEY.appUpdateUrl + ", so by default appUpdateUrl is empty and updates are disabled!");
        }
    }

    public DBManagerParams getDbManagerParams() {
        return dbManagerParams;
    }

    public boolean isIpTv() {
        return isIptv;
    }

    public String getAppUpdateUrl() {
        return appUpdateUrl;
    }

    public TimeShift getTimeShift(){
        return timeShift;
    }

    private void parseIpTvMode(JSONObject root){
        if(root.has(KEY.iptvMode)){
            try {
            // If the value can't be read as a boolean, isIptv keeps its default of false, which
            // means OTT mode.
            isIptv = root.getBoolean(KEY.iptvMode);
            } catch (JSONException e) {
               Util.log("There was some problem while parsing json's ipTvMode field, so trying to work with ott: " + e.toString());
            }
        } else {
            Util.log("Config does not have ipTvMode, so by default continuing work with ott.");
        }
    }

    private void parsePixState(JSONObject root){
        if(root.has(KEY.pixEnabled)){
            try{
                isPixEnabled = root.getBoolean(KEY.pixEnabled);
            } catch (JSONException e){
                Util.log("There was some problem while parsing " + KEY.pixEnabled + " information for " + name + ": " + e.toString());
            }
        } else {
            Util.log(KEY.pixEnabled + " information does not exists for " + name + " appParam");
        }
    }

    private void parseVoiceDetectionState(JSONObject root){
        if(root.has(KEY.voiceDetection)){
            try{
                isVoiceDetectionEnabled = root.getBoolean(KEY.voiceDetection);
            } catch (JSONException e){
                Util.log("There was some problem while parsing " + KEY.voiceDetection + " information for " + name + ": " + e.toString());
            }
        } else {
            Util.log(KEY.voiceDetection + " information does not exists for " + name + " appParam");
        }
    }

    private void parseTimeShift(JSONObject root){
        if(root.has(KEY.shift)){
            try {
                JSONObject shift = root.getJSONObject(KEY.shift);
                // Created as soon as "shift" is an object, so a shift with no readable sub-keys
                // still gives a TimeShift whose values are all 0.
                timeShift = new TimeShift();
                if (shift.has(KEY.mw)) {
                    // Each sub-key has its own try, so one bad value leaves only that field at 0.
                    // Config values are whole hours stored as milliseconds, for example mw = 3
                    // gives 10,800,000.
                    try {
                        timeShift.mw = TimeUnit.HOURS.toMillis(shift.getInt(KEY.mw));
                    } catch (Exception e) {
                        Util.log("There was some problem while parsing mw time shift for " + name + ": " + e.toString());
                    }
                } else {
                    Util.log("This config does not have " + KEY.mw + " time shift for " + name);
                }
                if (shift.has(KEY.ms)) {
                    try {
                        timeShift.ms = TimeUnit.HOURS.toMillis(shift.getInt(KEY.ms));
                    } catch (Exception e) {
                        Util.log("There was some problem while parsing ms time shift for " + name + ": " + e.toString());
                    }
                } else {
                    Util.log("This config does not have " + KEY.ms + " time shift for " + name);
                }
                if (shift.has(KEY.pix)) {
                    try {
                        timeShift.pix = TimeUnit.HOURS.toMillis(shift.getInt(KEY.pix));
                    } catch (Exception e) {
                        Util.log("There was some problem while parsing pix time shift for " + name + ": " + e.toString());
                    }
                } else {
                    Util.log("This config does not have " + KEY.pix + " time shift for " + name);
                }
                if (shift.has(KEY.epg)) {
                    try {
                        timeShift.epg = TimeUnit.HOURS.toMillis(shift.getInt(KEY.epg));
                    } catch (Exception e) {
                        Util.log("There was some problem while parsing epg time shift for " + name + ": " + e.toString());
                    }
                } else {
                    Util.log("This config does not have " + KEY.epg + " time shift for " + name);
                }
            } catch (JSONException e){
                // Reached when "shift" is not a JSON object; timeShift then stays null.
                Util.log("There was some problem while parsing shifts, so skipping: " + e.toString());
            }
        } else {
            Util.log("This config does not have time shift information!");
        }
    }

    private void parseSessionParams(JSONObject root){
        if(root==null){
            return;
        }
        if(root.has(KEY.sessionParams)){
            try{
                // On any failure the initial SessionParams(null) is kept, so defaults still apply.
                sessionParams = new SessionParams(root.getJSONObject(KEY.sessionParams));
            } catch (Exception e){
                Util.log("Problem, while trying to get Session params from config, will use App's default session params => " + e.toString());
            }
        } else {
            Util.log("Config does not contains " + KEY.sessionParams + ", will use App's default session params!" );
        }
    }

    private void parseSTBLessParams(JSONObject root){
        if(root==null){
            return;
        }
        // Always constructed for a non-null root, even without an "STBLessParams" key; its URLs
        // are then null.
        stbLessParams = new STBLessParams(root);
    }

    private void parseAdds(JSONObject root){
        if(root==null){
            return;
        }
        // Without "adConfig", adds stays null and isAdEnabled returns false.
        if(!root.has(KEY.adConfig)){
            return;
        }
        adds = new Adds(root);
    }

    private void parseStatisticsUrl(JSONObject root){
        if(root==null){
            return;
        }
        if(root.has(KEY.statisticsUrl)){
          try {
            statisticsUrl = root.getString(KEY.statisticsUrl);
          }catch (Exception e){
            Util.log("There was some problem, while parsing statistic url: " + e.toString());
          }
        } else {
            Util.log("This app params does not have statistic url field");
        }
    }

    public String getName() {
        return name;
    }

    public boolean isPixEnabled() {
        return isPixEnabled;
    }

    public boolean isVoiceDetectionEnabled(){
        return isVoiceDetectionEnabled;
    }

    public UIStructure getUiStructure() {
        return uiStructure;
    }

    public boolean isAdEnabled(){
        // The null check is needed because adds exists only when "adConfig" was present.
        return (adds!=null && adds.isAdEnabled());
    }

    public Adds getAdds(){
        return adds;
    }

    public String getStatisticsUrl() {
        return statisticsUrl;
    }

    public int getPlayerType() {
        return playerParams == null? 0 : playerParams.getPlayerType();
    }

    public JSONObject getClientLibParams() {
        return clientLibParams;
    }

    public STBLessParams getStbLessParams() {
        return stbLessParams;
    }

    public SessionParams getSessionParams() {
        return sessionParams;
    }

    /**
     * Non-static inner class whose private fields parseTimeShift writes directly. Values are
     * milliseconds and are 0 when not set.
     */
    public class TimeShift{

        private long mw, ms, pix, epg;

        public long getMw() {
            return mw;
        }

        public long getMs() {
            return ms;
        }

        public long getPix() {
            return pix;
        }

        public long getEpg() {
            return epg;
        }

    }

    private void parseAspects(JSONObject root){

        try {

            // getBoolean throws when "aspect_ratio" is missing or not a boolean. The catch below
            // then leaves aspectMap null.
            if(!root.getBoolean("aspect_ratio")){
                Util.log("aspect_ratio is false, so skipping aspect parsing");
                return;
            }
            JSONObject aspectsJson = root.getJSONObject("channelsId");
            // Created before the loop, so an entry that fails to parse stops the loop. The map
            // then keeps only the entries put before it, in the JSONObject's key order.
            aspectMap = new HashMap<>();

            Iterator<String> keys = aspectsJson.keys();

            String ratio;
            double part1, part2;
            String[] ratioSplited;

            // each entry maps a channel id to a "width:height" ratio
            while (keys.hasNext()) {

                String channelName = keys.next();
                ratio = aspectsJson.getString(channelName);
                ratioSplited = ratio.split(":");
                part1 = Double.parseDouble(ratioSplited[0]);
                part2 = Double.parseDouble(ratioSplited[1]);
                // Example: key "101" with "16:9" stores 101 -> 16.0 / 9.0, about 1.778. A
                // non-numeric key or a ratio without a colon throws and ends parsing.
                aspectMap.put(Integer.parseInt(channelName), part1/part2);
            }

        } catch (Exception e){
            Util.log("problem while trying to parse aspects from cfg: " + e.toString());
        }

    }

    public Map<Integer, Double> getAspectMap() {
        return aspectMap;
    }

    /**
     * JSON field names read from the config root or from its nested "shift" object.
     */
    public interface KEY{
        String appUpdateUrl = "appUpdateUrl";
        String iptvMode = "iptvMode";
        String pixEnabled = "pixEnabled";
        String shift = "shift";
        String ms = "ms";
        String mw = "mw";
        String pix = "pix";
        String epg = "epg";
        String adConfig = "adConfig";
        String statisticsUrl = "statisticsUrl";
        String fmoverride = "fmoverride";
        String sessionParams = "sessionParams";
        String voiceDetection = "voiceDetection";
    }


}
