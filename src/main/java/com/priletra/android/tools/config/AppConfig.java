/*
 * Reads a JSON configuration, either fetched from a URL or passed in, into one static AppConfig
 * instance. Static getters expose its values and return a fallback (null, false, 0 or a fixed
 * default) while no instance exists. Each parse call first replaces the instance, then reads the
 * version, debug, log-server, DB-manager and balancer flags, then the middleware URL and config
 * origin; the origin can swap in a second JSON fetched from the middleware. The JSON in use then
 * feeds the URL and option parsers, the app-parameter sets and the list of other config names.
 * Most parsers log and keep the field default when a key is missing or has the wrong type, while a
 * bad version, a missing middleware URL outside DB manager mode or a lack of app parameters
 * throws.
 */
package com.priletra.android.tools.config;

import android.app.Activity;
import android.util.Log;

import com.priletra.android.tools.IpPort;
import com.priletra.android.tools.Net;
import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.additional.Adds;
import com.priletra.android.tools.exceptions.DBManagerException;
import com.priletra.android.tools.exceptions.JsonLoadInterruption;
import com.priletra.android.tools.exceptions.NoAppParams;
import com.priletra.android.tools.exceptions.NoDataReturned;
import com.priletra.android.tools.exceptions.NoMWUrl;
import com.priletra.android.tools.exceptions.UnsupportedCfgVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in the single instance held in appConfig. The private constructor means only the
 * parse methods create that instance, so callers reach every value through the static methods.
 */
public class AppConfig {
    //******************************************************************************************************************
    //                                                 starting of interfaces
    //******************************************************************************************************************
    public interface KEY {
        /**
         * Each constant is the JSON key read by the matching parse method. The Java name and the
         * key text can differ, as with registrationUrl and packageUrl, so search by the string
         * value when tracing a key from a config file.
         */
        String version = "version";
        String debug = "debug";
        String logServer = "logServer";
        String dbManager = "dbManager";
        String appParams = "appParams";
        String middlewareUrl = "middlewareUrl";
        String configOrigin = "configOrigin";
        String otherConfigs = "otherConfigs";
        String name = "name";
        String clientLibParams = "clientLibParams";
        String shareUrl = "shareUrl";
        String searchUrl = "searchUrl";
        String mediaUrl = "mediaUrl";
        String userDataUrl = "userDataUrl";
        String registrationUrl = "REDIR_REG";
        String packageUrl = "REDIR_PCKG_MGMT";
        String vodTreeUrl = "vodTreeUrl";
        String vodPixUrl = "vodPixUrl";
        String CHAN_LOGO_URL = "CHAN_LOGO_URL";
        String statisticsUrl = "statisticsUrl";
        String mutedPlayer = "MUTED_PLAYER";
        String profileUrl = "profileUrl";
        String posterUrl = "posterUrl";
        String bannerUrl = "bannerUrl";
        String silkCastProxyUrl = "silkCastProxyUrl";
        String silkCastQrUrl = "silkCastQrUrl";
        /**
         * There are two alternative keys for the load balancer URL: parseBalancerAddress reads
         * balancerUrl1's key first and looks at balancerUrl2's key only when the first is absent.
         */
        String balancerUrl1 = "loadBalancerUrl";
        String balancerUrl2 = "balancerUrl";
        String balancerIsOn = "balancerlsOn";
        String balancerLive = "balancerLive";
        String amediatekaEnabled = "AMEDIA_ENABLE";
        String widevineUrl = "wvUrl";
        String debugUrl = "debugUrl";
        String miniAppVersion = "miniAppVersion";
        String HLSPlayer = "HLSPlayer";
        String REMOTE_LOGIN_URL = "REMOTE_LOGIN_URL";
        String VOD_DETAILS_URL = "VOD_DETAILS_URL";
        String CHANNEL_CATEGORY_URL = "CHANNEL_CATEGORY_URL";
        String SILK_ID = "SILK_ID";
        String SILK_LINK = "SILK_LINK";
        String DISABLE_SILK_ID = "DISABLE_SILK_ID";
        String OTP_SENDER = "OTP_SENDER";
        String OTP_LEN = "OTP_LEN";
        String GET_EPG_DAYS_AGO = "GET_EPG_DAYS_AGO";
        String GET_EPG_DAYS_AFTER = "GET_EPG_DAYS_AFTER";
        String PAYMENT_REDIRECT_URL_GE = "PAYMENT_REDIRECT_URL_GE";
        String PAYMENT_REDIRECT_URL_EN = "PAYMENT_REDIRECT_URL_EN";
    }

    //******************************************************************************************************************
    //                                                   ending of interfaces
    //******************************************************************************************************************
    //******************************************************************************************************************
    //                                                 starting of variables
    //******************************************************************************************************************
    public final static int MIN_CFG_VERSION = 2;

    public final static int CUR_CFG_VERSION = 3;
    /**
     * Holds the live configuration. It is null until the first parse and is replaced by a new,
     * empty instance at the start of every parse, so values from an earlier config never carry
     * over into the next one.
     */
    private static AppConfig appConfig;
    /**
     * Holds the last URL given to the URL-based parse. The JSON-based parse leaves it unchanged,
     * so after that parse getUrl can still return the URL of an earlier load.
     */
    private static String url;
    /**
     * This is the configOrigin value that marks the middleware as the source of the full config.
     * It is compared with equals, so case and spacing must match exactly.
     */
    public static final String MIDDLEWARE = "mw";

    /**
     * Set from the required version key. If that value cannot be read as an int, the field stays
     * 0, and 0 then fails the MIN_CFG_VERSION check in parseVersion.
     */
    private int version;
    private boolean debug;
    /**
     * isUserDebuggable turns this per-user flag on and disableUserDebugMode turns it off.
     * isDebugMode ORs it with the config-wide debug flag.
     */
    private boolean userDebug;
    private boolean logServer;
    /**
     * True only when configOrigin equals MIDDLEWARE. In that case parse fetches the middleware URL
     * and uses that response for the rest of the config.
     */
    private boolean isMiddleware;
    private boolean isHLSPlayer;
    /**
     * Required unless DB manager mode is on. loadServerTime also fetches this URL to read the
     * server clock.
     */
    private String middlewareUrl;
    /**
     * Stored with the text api appended to the configured value by parseRemoteLoginUrl.
     */
    private String remoteLoginUrl;
    private String userDataUrl;
    private String registrationUrl;
    private String packageUrl;
    private String vodTreeUrl;
    private String vodPixUrl;
    private String chanLogoUrl;
    private String balancerUrl;
    private String balancerLive;
    private String vodDetailsUrl;
    private String chanCatUrl;
    private String statisticsUrl;
    /**
     * Kept boxed so that isMutedPlayer can return null when the key is absent or unreadable, which
     * is different from an explicit false in the config.
     */
    private Boolean mutedPlayer;
    private String silkCastProxyUrl;
    private String silkCastQrUrl;
    private String bannerUrl;
    private String posterUrl;
    private String profileUrl;
    private String mediaUrl;
    private String searchUrl;
    private String shareUrl;
    private String SILK_ID;
    /**
     * Kept boxed like mutedPlayer, so getDisableSilkId returns null when the key is missing or not
     * a boolean.
     */
    private Boolean DISABLE_SILK_ID;
    private String SILK_LINK;
    private String OTP_SENDER;
    /**
     * Kept as the raw string from the config, so callers that need a number must convert it
     * themselves.
     */
    private String OTP_LEN;
    /**
     * Both EPG day counts stay 0 when their key is missing or cannot be read as an int.
     */
    private int GET_EPG_DAYS_AGO;
    private int GET_EPG_DAYS_AFTER;
    private String PAYMENT_REDIRECT_URL_GE;
    private String PAYMENT_REDIRECT_URL_EN;

    private boolean isDBManager;

    /**
     * Maps each name to its app-parameter set. A name has an entry here only if its JSON had
     * clientLibParams and the AppParams constructor did not throw.
     */
    private final Map<String, AppParams> appParams = new HashMap<>();
    /**
     * Holds names in config order, including names whose set was not built, so a listed name can
     * map to null in appParams. The name at index 0 decides currentAppParams.
     */
    private final List<String> appParamNames = new ArrayList<>();
    /**
     * Filled by parseOtherConfigs with the string entries of the otherConfigs array, in array
     * order.
     */
    private final List<String> otherConfigs = new ArrayList<>();

    /**
     * The set chosen by the first listed name. Most per-set getters delegate to it and return a
     * fallback when it is null.
     */
    private AppParams currentAppParams;
    /**
     * Copied from currentAppParams before loadServerTime runs, so the middleware shift is applied
     * to the server clock. If it is null, every getTimeShift getter returns 0.
     */
    private AppParams.TimeShift currentTimeShift;
    private boolean isBalancerOn;
    private boolean isAmediatekaOn;
    private String widevineUrl;
    /**
     * This is 0 when a parsed config lacks the key, whereas getMiniAppVersion returns -1 when no
     * config exists at all; the two cases can be told apart.
     */
    private int miniAppVersion;
    private String debugUrl;

    //******************************************************************************************************************
    //                                                 ending of variables
    //******************************************************************************************************************
    //******************************************************************************************************************
    //                                                 starting of constructor
    //******************************************************************************************************************
    private AppConfig() {
    }
    //******************************************************************************************************************
    //                                         Static access methods starting
    //******************************************************************************************************************

    public static boolean getIsAmediatekaOn(){
        // Each static getter below checks appConfig first, so calls made before any parse get a
        // fallback value. During a parse they see the new instance as it is only partly filled.
        return appConfig == null ? false : appConfig.isAmediatekaOn;
    }

    public static boolean getIsBalancerActivated(){
        return appConfig == null ? false : appConfig.isBalancerOn;
    }

    public static long getTimeShiftMW() {
        // The time-shift getters add a second null check because currentTimeShift stays null when
        // the first app-parameter set was not built. In that case each of them returns 0.
        return appConfig == null || appConfig.currentTimeShift == null ? 0 : appConfig.currentTimeShift.getMw();
    }

    public static long getTimeShiftMS() {
        return appConfig == null || appConfig.currentTimeShift == null ? 0 : appConfig.currentTimeShift.getMs();
    }

    public static long getTimeShiftPIX() {
        return appConfig == null || appConfig.currentTimeShift == null ? 0 : appConfig.currentTimeShift.getPix();
    }

    public static long getTimeShiftEPG() {
        return appConfig == null || appConfig.currentTimeShift == null ? 0 : appConfig.currentTimeShift.getEpg();
    }

    public static int getCfgVersion() {
        // A result of 0 means no config has been parsed, since a config that parsed without
        // throwing has a version of at least MIN_CFG_VERSION.
        return appConfig == null ? 0 : appConfig.version;
    }

    public static AppParams getCurrentAppParams() {
        // Returns the live object held by the instance, not a copy, so changes made through it are
        // seen by every later getter.
        return appConfig == null ? null : appConfig.currentAppParams;
    }

    public static UIStructure getCurrentUIStructure() {
        // The UI structure, STB-less, session, aspect-map and player-type getters all read from
        // the current app-parameter set. They return null, or 0 for the player type, when there is
        // no config or no current set.
        return appConfig == null || appConfig.currentAppParams == null ? null : appConfig.currentAppParams.getUiStructure();
    }

    public static STBLessParams getCurrentStbLessParams() {
        return appConfig == null || appConfig.currentAppParams == null ? null : appConfig.currentAppParams.getStbLessParams();
    }

    public static SessionParams getCurrentSessionParams() {
        return appConfig == null || appConfig.currentAppParams == null ? null : appConfig.currentAppParams.getSessionParams();
    }

    public static Map<Integer, Double> getAspectMap() {
        return appConfig == null || appConfig.currentAppParams == null ? null : appConfig.currentAppParams.getAspectMap();
    }

    public static int getPlayerType() {
        return appConfig == null || appConfig.currentAppParams == null ? 0 : appConfig.currentAppParams.getPlayerType();
    }

    public static boolean isDebugMode() {
        // True when either the config-wide debug flag or the per-user flag is set.
        // disableUserDebugMode clears only the per-user flag, so a config with debug true stays in
        // debug mode.
        return appConfig != null && (appConfig.debug || appConfig.userDebug);
    }

    public static boolean logServerDisabled() {
        // Note the inverted sense: this returns true when there is no config, or when logServer
        // was false, missing or unreadable.
        return appConfig == null || !appConfig.logServer;
    }

    public static void disableUserDebugMode() {
        if (appConfig != null) appConfig.userDebug = false;
    }

    public static boolean isMiddleware() {
        // Reflects only the configOrigin check. It stays false in DB manager mode because
        // parseConfigOrigin is not called there.
        return appConfig != null && appConfig.isMiddleware;
    }

    public static boolean isDBManager() {
        // parse reads this right after parseDBManager to decide whether the middleware URL is
        // required and whether configOrigin is consulted.
        return appConfig != null && appConfig.isDBManager;
    }

    public static boolean isHLSPlayer() {
        return appConfig != null && appConfig.isHLSPlayer;
    }

    public static String getRemoteLoginUrl() {
        // The value already ends with the api suffix added during parsing.
        return appConfig == null ? null : appConfig.remoteLoginUrl;
    }
    public static String getVodDetailsUrl() {
        return appConfig == null ? null : appConfig.vodDetailsUrl;
    }
    public static String getChanCatUrl() {
        return appConfig == null ? null : appConfig.chanCatUrl;
    }

    public static String getMiddlewareUrl() {
        return appConfig == null ? null : appConfig.middlewareUrl;
    }

    public static String getShareUrl(){
        return appConfig == null ? null : appConfig.shareUrl;
    }

    public static String getSearchUrl(){
        return appConfig == null ? null : appConfig.searchUrl;
    }

    public static String getMediaUrl(){
        return appConfig == null ? null : appConfig.mediaUrl;
    }

    public static String getProfileUrl(){
        return appConfig == null ? null : appConfig.profileUrl;
    }

    public static String getPosterUrl(){
        return appConfig == null ? null : appConfig.posterUrl;
    }

    public static String getBannerUrl(){
        return appConfig == null ? null : appConfig.bannerUrl;
    }

    public static String getSilkCastProxyUrl(){
        return appConfig == null ? null : appConfig.silkCastProxyUrl;
    }

    public static String getSilkCastQrUrl(){
        return appConfig == null ? null : appConfig.silkCastQrUrl;
    }

    public static String getSILKIDProxyUrl(){
        return appConfig == null ? null : appConfig.SILK_ID;
    }

    public static String getSILKLINKUrl(){
        return appConfig == null ? null : appConfig.SILK_LINK;
    }
    public static Boolean getDisableSilkId(){
        return appConfig == null ? null : appConfig.DISABLE_SILK_ID;
    }
    public static String getOTP_SENDER(){
        return appConfig == null ? null : appConfig.OTP_SENDER;
    }
    public static String getPAYMENT_REDIRECT_URL_GE(){
        return appConfig == null ? null : appConfig.PAYMENT_REDIRECT_URL_GE;
    }

    public static String getPAYMENT_REDIRECT_URL_EN(){
        return appConfig == null ? null : appConfig.PAYMENT_REDIRECT_URL_EN;
    }

    public static String getOTP_LEN(){
        return appConfig == null ? null : appConfig.OTP_LEN;
    }

    public static String getLoadBalancerUrl(){
        return appConfig == null ? null : appConfig.balancerUrl;
    }

    public static String getLoadBalancerLive(){
        // Unlike the other URL getters, this falls back to a fixed path both when there is no
        // config and when the balancerLive key was not read.
        return appConfig == null || appConfig.balancerLive == null ? "aquas/live2" : appConfig.balancerLive;
    }

    public static String getVodTreeUrl(){
        return appConfig == null ? null : appConfig.vodTreeUrl;
    }

    public static String getUserDataUrl(){
        return appConfig == null ? null : appConfig.userDataUrl;
    }

    public static String getVodPixUrl(){
        return appConfig == null ? null : appConfig.vodPixUrl;
    }

    public static void setVodPixUrl(String vodPixUrl){
        // Overrides the parsed value for the current instance only. It does nothing before the
        // first parse, and the next parse replaces the value with whatever the JSON holds.
        if(appConfig != null){
            appConfig.vodPixUrl = vodPixUrl;
        }
    }

    public static String getChanLogoUrl(){
        return appConfig == null ? null : appConfig.chanLogoUrl;
    }

    public static String getRegistrationUrl(){
        return appConfig == null ? null : appConfig.registrationUrl;
    }

    public static String getPackageUrl(){
        return appConfig == null ? null : appConfig.packageUrl;
    }

    public static Boolean isMutedPlayer(){
        return appConfig == null ? null : appConfig.mutedPlayer;
    }

    public static String getStatisticsTVUrl(){
        return appConfig == null ? null : appConfig.statisticsUrl;
    }
    public static int getMiniAppVersion(){
        // Returns -1 without a config, but 0 for a parsed config that lacks the miniAppVersion
        // key.
        return appConfig == null? -1 : appConfig.miniAppVersion;
    }
    public static String getWidevineUrl() { return appConfig == null ? null : appConfig.widevineUrl; }

    /**
     * Both EPG day getters return 0 without a config, the same value a config without these keys
     * gives.
     */
    public static int getGET_EPG_DAYS_AGO() { return appConfig == null ? 0 : appConfig.GET_EPG_DAYS_AGO; }
    public static int getGET_EPG_DAYS_AFTER() { return appConfig == null ? 0 : appConfig.GET_EPG_DAYS_AFTER; }


    public static String getDebugUrl(){
        return appConfig==null? null: appConfig.debugUrl;
    }

    public static List<String> getAppParamNames() {
        // Returns the instance's own list rather than a copy, so a caller that modifies it changes
        // later results of getAppParamsCount.
        return appConfig == null ? null : appConfig.appParamNames;
    }

    public static int getAppParamsCount() {
        // Counts names, not built sets, so the result can exceed the number of names for which
        // getAppParams returns a non-null set.
        return appConfig == null ? 0 : appConfig.appParamNames.size();
    }

    public static AppParams getAppParams(String name) {
        // Returns null for a null name, an unknown name, or a listed name whose set was skipped
        // during parsing.
        return appConfig == null || name == null ? null : appConfig.appParams.get(name);
    }

    public static int getOtherConfigCount() {
        return appConfig == null ? 0 : appConfig.otherConfigs.size();
    }

    public static List<String> getOtherConfigs() {
        return appConfig == null ? null : appConfig.otherConfigs;
    }

    public static String getUrl() {
        // Not tied to the instance: it returns the stored URL even before a parse succeeds or
        // after a JSON-based parse.
        return url;
    }

    public static boolean isPixEnabled() {
        // False whenever there is no config or no current app-parameter set; otherwise the answer
        // comes from that set.
        if (appConfig != null && appConfig.currentAppParams != null && appConfig.currentAppParams.isPixEnabled())
            return true;
        return false;
    }

    public static boolean isAdEnabled() {
        if (appConfig != null && appConfig.currentAppParams != null && appConfig.currentAppParams.isAdEnabled())
            return true;
        return false;
    }

    public static Adds getCurrentAdd() {
        // Gives the ad data of the current app-parameter set, or null when no set is current.
        return appConfig == null || appConfig.currentAppParams == null ? null : appConfig.currentAppParams.getAdds();
    }

    public static JSONObject getClientLibParams() {
        // This public method reads the client library params from the current set. The private
        // two-argument getClientLibParams reads them from raw JSON during parsing.
        return appConfig == null || appConfig.currentAppParams == null ? null : appConfig.currentAppParams.getClientLibParams();
    }

    public static boolean isVoiceDetectionEnabled() {
        // As with isPixEnabled, this falls back to false when there is no current app-parameter
        // set.
        if (appConfig != null && appConfig.currentAppParams != null && appConfig.currentAppParams.isVoiceDetectionEnabled())
            return true;
        return false;
    }

    // Turns on user debug mode when the given user is listed in "debugUsers"
    public static void isUserDebuggable(JSONObject json, String userName) {
        // Needs a parsed config because the flag lives on the instance. A null JSON, a null user
        // name or no config returns without logging.
        if (json == null || userName == null || appConfig == null) return;
        if (json.has("debugUsers")) {
            try {
                // debugUsers must be an array of strings. The first exact, case-sensitive match
                // sets the flag and returns; for example, user alice matches only an entry spelled
                // exactly alice.
                JSONArray debugUsers = json.getJSONArray("debugUsers");
                int length = debugUsers.length();
                for (int i = 0; i < length; i++) {
                    if (userName.equals(debugUsers.getString(i))) {
                        appConfig.userDebug = true;
                        return;
                    }
                }
            } catch (Exception e) {
                // Any read problem, such as a non-string entry, stops the scan at that entry and
                // leaves userDebug unchanged.
                Util.log("There was some problem while trying to parse debug users: " + e.toString());
            }
        }
        // Reached when the key is missing, when no entry matches, or after a caught error.
        Util.log("Config does not have debug users info!");
    }

    public static boolean isIpTv() {
        // False without a config or without a current set, which makes isOtt true in those cases.
        return appConfig != null && appConfig.currentAppParams != null && appConfig.currentAppParams.isIpTv();
    }

    public static String getAppUpdateUrl() {
        return appConfig == null || appConfig.currentAppParams == null ? null : appConfig.currentAppParams.getAppUpdateUrl();
    }

    public static boolean isOtt() {
        // This is only the negation of isIpTv, so it is true when there is no config or no current
        // set.
        return !isIpTv();
    }

    public static String getStatisticsUrl() {
        // This is different from getStatisticsTVUrl. This method reads the URL from the current
        // app-parameter set, while the other reads the top-level statisticsUrl key.
        return appConfig == null || appConfig.currentAppParams == null ? null : appConfig.currentAppParams.getStatisticsUrl();
    }

    public static List<IpPort> getDBManagerAddresses() {
        // Returns null unless DB manager mode is on and a current set exists. It also returns null
        // when that set has no DB manager params.
        if (appConfig == null || appConfig.currentAppParams == null || !appConfig.isDBManager)
            return null;
        DBManagerParams dbManagerParams = appConfig.currentAppParams.getDbManagerParams();
        return dbManagerParams == null ? null : dbManagerParams.getAddresses();
    }

    public static void setDBManagerAddresses(List<IpPort> addresses) {
        // Does nothing, without logging, under the same conditions that make getDBManagerAddresses
        // return null.
        if (appConfig == null || appConfig.currentAppParams == null || !appConfig.isDBManager)
            return;
        DBManagerParams dbManagerParams = appConfig.currentAppParams.getDbManagerParams();
        if (dbManagerParams != null) dbManagerParams.setAddresses(addresses);
    }
    //******************************************************************************************************************
    //                                            Static access methods end
    //******************************************************************************************************************
    //******************************************************************************************************************
    //                                                 Parsing Methods
    //******************************************************************************************************************
    //-------------------------------------------------------------------------------------------------------- parse()
    public static void parse(final Activity activity, final String url) throws Exception {
        Util.log("Trying to load cfg and parse: " + url);
        // The new instance is installed before the fetch, so if loading fails the getters see an
        // empty config instead of the previous one.
        appConfig = new AppConfig();
        AppConfig.url = url;
        //********************************************************************************** Starting of configFrom URL
        JSONObject json = getJSONObject(AppConfig.url);
        Log.e("bugFix", ""+ AppConfig.url);
        // Both a null URL and an empty response give null here and end the parse with
        // NoDataReturned. Network and JSON errors propagate from getJSONObject instead.
        if(json == null) throw new NoDataReturned("Json data was not returned on given url: " + AppConfig.url);
        // The version is checked first, so an unsupported config throws before any other field is
        // read.
        parseVersion(json);
        parseDebugMode(json);
        parseLogServer(json);
        parseDBManager(json);
        parseIsBalancerOn(json);
        parseIsAmediatekaOn(json);
        parseBalancerAddress(json);
        // parseDBManager must run before this check, because isDBManager() reads the flag it sets.
        // In DB manager mode the middleware URL is optional and configOrigin is ignored; without
        // the URL, loadServerTime later returns without fetching.
        if (!isDBManager()) {
            parseMiddlewareUrl(json);
            // When the origin is the middleware, its response replaces the config for all later
            // steps. The flags and balancer values read above keep the values they took from the
            // original JSON.
            if (parseConfigOrigin(json)) {
                Util.log("ConfigOrigin is mw, trying to load cfg from middleware: " + appConfig.middlewareUrl);
                JSONObject newJson = null;
                // A fetch that returns nothing falls back to the original JSON, but a fetch that
                // throws ends the whole parse.
                newJson = getJSONObject(appConfig.middlewareUrl);
                if (newJson == null)
                    Util.log("There is some problem with middleware , please check! continuing from cfg");
                else
                    json = newJson;
            }
        } else if (json.has(KEY.middlewareUrl)) {
            // Sessions, log-in and channels still come from the middleware in DB manager mode.
            parseMiddlewareUrl(json);
        }
        // continueParse also selects the current app-parameter set and loads the server time, so
        // it must run after the middleware URL has been settled above.
        continueParse(json);
        // The other config names come from whichever JSON continueParse used, which may be the
        // middleware response.
        parseOtherConfigs(json);
    }
    //-------------------------------------------------------------------------------------------------------- parse()
    public static void parse(final Activity activity, JSONObject json) throws Exception {
        //-------------------------------------------------------------------------------- Starting of configFrom json
        if (json == null)
            throw new NoDataReturned("config Json should not be null");
        Util.log("Trying to parse cfg json: " + json);
        // Unlike the URL-based parse, this leaves the static url untouched. A null JSON throws
        // before the previous config is replaced, so it stays usable.
        appConfig = new AppConfig();
        parseVersion(json);
        parseDebugMode(json);
        parseLogServer(json);
        parseDBManager(json);
        parseIsBalancerOn(json);
        parseIsAmediatekaOn(json);
        parseBalancerAddress(json);
        if (!isDBManager()) {
            parseMiddlewareUrl(json);
            if (parseConfigOrigin(json)) {
                Util.log("ConfigOrigin is mw, trying to load cfg from middleware: " + appConfig.middlewareUrl);
                // Uses the same middleware switch as the URL-based parse, so a JSON passed in can
                // still be replaced by the middleware response.
                JSONObject newJson = getJSONObject(appConfig.middlewareUrl);
                if (newJson == null)
                    Util.log("There is some problem with middleware , please check! continuing from cfg");
                else
                    json = newJson;
            }
        } else if (json.has(KEY.middlewareUrl)) {
            // Sessions, log-in and channels still come from the middleware in DB manager mode.
            parseMiddlewareUrl(json);
        }
        continueParse(json);
        parseOtherConfigs(json);
        //---------------------------------------------------------------------------------- Ending of configFrom json
    }

    //******************************************************************************************************************
    //                                                  Parse Methods
    //******************************************************************************************************************
    private static void parseIsAmediatekaOn(JSONObject json) {
        //-------------------------------------------------------------------------------------------------- parse:AMEDIA_ENABLE
        try {
            // A value that cannot be read as a boolean is logged, and the flag stays false.
            if (json.has(KEY.amediatekaEnabled))
                appConfig.isAmediatekaOn = json.getBoolean(KEY.amediatekaEnabled);
            else Util.log("Config does not have parameter [" + KEY.amediatekaEnabled + "]");
        } catch (JSONException e) {
            Util.log("Error parsing config parameter: " + e.toString());
        }
    }

    private static void parseIsBalancerOn(JSONObject json) {
        //-------------------------------------------------------------------------------------------------- parse:balancerlsOn
        try {
            // Same pattern as the Amediateka flag: the flag stays false on a missing or unreadable
            // key.
            if (json.has(KEY.balancerIsOn))
                appConfig.isBalancerOn = json.getBoolean(KEY.balancerIsOn);
            else Util.log("Config does not have parameter [" + KEY.balancerIsOn + "]");
        } catch (JSONException e) {
            Util.log("Error parsing config parameter: " + e.toString());
        }
    }

    private static void parseBalancerAddress(JSONObject json) {
        //-------------------------------------------------------------------------------------------------- parse:Balancer Url
        try {
            // When both keys exist, loadBalancerUrl wins over balancerUrl.
            if (json.has(KEY.balancerUrl1))
                appConfig.balancerUrl = json.getString(KEY.balancerUrl1);
            else if (json.has(KEY.balancerUrl2))
                appConfig.balancerUrl = json.getString(KEY.balancerUrl2);
            else Util.log("Config does not have load balancer URL");
            // balancerLive is read in the same try block, so a failure reading the balancer URL
            // also skips it, and getLoadBalancerLive then returns its fixed path.
            if (json.has(KEY.balancerLive))
                appConfig.balancerLive = json.getString(KEY.balancerLive);
        } catch (JSONException e) {
            Util.log("There was some problem while trying to parse load balancer URL: " + e.toString());
        }
    }

    private static JSONObject getJSONObject(String url) throws Exception {
        // A null URL returns null without any network call, which callers treat as no data.
        if (url == null) return null;
        try {
            String str = Net.getStringFromUrl(url, null);
            // A null body from Net is treated as missing data rather than an error, so the caller
            // decides whether that is fatal.
            if (str == null) {
                Util.log("nothing was returned on given url: " + url);
                return null;
            }
            return new JSONObject(str);
        } catch (JsonLoadInterruption e) {
            // Caught before the broader clauses and passed on without a log line, so an
            // interrupted load reaches the caller unchanged.
            throw e;
        } catch (JSONException e) {
            Util.log("Something is wrong with json file: " + url);
            // A body that is not a valid JSON object is logged with the URL and rethrown, which
            // ends the parse.
            throw e;
        } catch (Exception e) {
            Util.log("Something went wrong while retrieving json: " + url);
            // Any other failure, such as a network error, is logged and rethrown.
            throw e;
        }
    }

    private static void parseVersion(JSONObject json) throws UnsupportedCfgVersion {
        //-------------------------------------------------------------------------------------------------- parse:version
        if (!json.has(KEY.version)) {
            // A config without a version key is rejected outright.
            Util.log("Config does not have version, can not work with un versioned cfg!");
            throw new UnsupportedCfgVersion();
        }
        try {
            // If the value cannot be read as an int, the error is logged and version stays 0, so
            // the minimum check below throws. For example, version 1 also throws, while 2 and 3
            // pass.
            appConfig.version = json.getInt(KEY.version);
        } catch (JSONException e) {
            Util.log("There was some problem while trying to parse config version, so can not work with undefined config version: " + e.toString());
        }
        //--------------------------------------------------------------------------- parsing version finished
        if (appConfig.version < MIN_CFG_VERSION) {
            throw new UnsupportedCfgVersion();
        }
    }

    private static void parseDebugMode(JSONObject json) {
        //---------------------------------------------------------------------------------------------------- parse:debug
        if (json.has(KEY.debug)) {
            try {
                // If the key is missing or cannot be read as a boolean, debug stays false, so only
                // the per-user flag can enable debug mode.
                appConfig.debug = json.getBoolean(KEY.debug);
            } catch (JSONException e) {
                Util.log("There was some problem while trying to parse debug information so by default debug(Dashboard) is not allowed: " + e.toString());
            }
        } else {
            Util.log("Config does not have debug information so by default debug(Dashboard) is not allowed");
        }
        //----------------------------------------------------------------------------- parsing debug info finished
    }

    private static void parseLogServer(JSONObject json) {
        //--------------------------------------------------------------------------------------------------- parse:logServer
        if (json.has(KEY.logServer)) {
            try {
                // If the key is missing or cannot be read as a boolean, logServer stays false and
                // logServerDisabled reports true.
                appConfig.logServer = json.getBoolean(KEY.logServer);
            } catch (JSONException e) {
                Util.log("There was some problem while trying to parse log server information so by default log server is disabled: " + e.toString());
            }
        } else {
            Util.log("Config does not have log server information so by default log server is disabled");
        }
        //----------------------------------------------------------------------------- parsing log server info finished
    }

    private static void parseDBManager(JSONObject json) {
        if (json.has(KEY.dbManager)) {
            try {
                // Must be read before the middleware step in parse, because that step branches on
                // this flag. It stays false when the key is missing or unreadable.
                appConfig.isDBManager = json.getBoolean(KEY.dbManager);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing dbManager field, so by default this field is false: " + e.toString());
            }
        } else {
            Util.log("Config does not have dbManager filed, so by default this field is false.");
        }
    }

    private static void parseMiddlewareUrl(JSONObject json) throws NoMWUrl {
        //------------------------------------------------------------------------------------------ parse:Middleware Url
        if (!json.has(KEY.middlewareUrl)) {
            Util.log("Config does not have middleware url, without middleware url can not work, so stopping work!");
            // A missing key is fatal here, so parse calls this method outside DB manager mode or,
            // in that mode, only after checking that the key exists.
            throw new NoMWUrl();
        }
        try {
            // Any failure reading the value is also fatal, and the exception is turned into
            // NoMWUrl.
            appConfig.middlewareUrl = json.getString(KEY.middlewareUrl);
        } catch (Exception e) {
            Util.log("There was some problem, while trying to parse middleware url from config, work can not be continued, so stopping work: " + e.toString());
            throw new NoMWUrl();
        }
    }

    private static void loadServerTime() {
        // Needs a middleware URL. In DB manager mode without one, it returns without fetching and
        // the server time is not set here.
        if (appConfig == null || appConfig.middlewareUrl == null) return;
        try {
            String str = Net.getStringFromUrl(appConfig.middlewareUrl, null);
            // Expects the response to hold a data object with a numeric time field. Any other
            // shape is caught and logged, and the server time is left as it was.
            long serverMilliseconds = new JSONObject(str).getJSONObject("data").getLong("time");
            // The current set's middleware time shift is subtracted, so a time of 1,700,000 with a
            // shift of 200 stores 1,699,800. With no current time shift the subtraction is 0.
            Priletra.setServerTime(serverMilliseconds - getTimeShiftMW());
        } catch (JSONException e) {
            Util.log("can not retrieve server time from json, so app time can be wrong: " + e.toString());
        } catch (Exception e) {
            Util.log("Something went wrong when retrieving server time, so app time can be wrong: " + e.toString());
        }
    }

    //is mw Configuration?
    private static boolean parseConfigOrigin(JSONObject json) {
        // Returns the field rather than a local value, so a missing or unreadable key returns the
        // default false and the original JSON is kept.
        if (json.has(KEY.configOrigin)) {
            try {
                appConfig.isMiddleware = MIDDLEWARE.equals(json.getString(KEY.configOrigin));
            } catch (JSONException e) {
                Util.log("There was some problem, while trying to parse configOrigin, so continuing parse current config: " + e.toString());
            }
        } else {
            Util.log("Config does not have configOrigin information , so continuing parse current config");
        }
        return appConfig.isMiddleware;
    }

    private static void continueParse(JSONObject json) throws NoAppParams {
        // Each field parser below only logs on failure, so only the final app-parameter step can
        // throw from this method.
        parseHLSPlayer(json);
        parseShareUrl(json);
        parseSearchUrl(json);
        parseMediaUrl(json);
        parseProfileUrl(json);
        parsePosterUrl(json);
        parseBannerUrl(json);
        parseRemoteLoginUrl(json);
        parseSilkCastProxyUrl(json);
        parseSilkCastQrUrl(json);
        parseSILKIDUrl(json);
        parseSILKLINKUrl(json);
        parseDisableSilkId(json);
        parseOTP_SENDER(json);
        parseOTP_LEN(json);
        parseVodTreeUrl(json);
        parseUserDataUrl(json);
        parseVodPixUrl(json);
        parseChanLogoUrl(json);
        parseRegistrationUrl(json);
        parsePackageUrl(json);
        parseMutedPlayer(json);
        parseStatisticsTVUrl(json);
        parsePAYMENT_REDIRECT_URL_GE(json);
        parsePAYMENT_REDIRECT_URL_EN(json);
        parseVodDetailsUrl(json);
        parseChannelCategoryUrl(json);
        parseMiniAppVersion(json);
        parseWidevineUrl(json);
        parseDebugUrl(json);
        parseGET_EPG_DAYS_AGO(json);
        parseGET_EPG_DAYS_AFTER(json);
        // Version 3 treats the whole config as a single set under a fixed name. Any other accepted
        // version, such as 2, reads the appParams array instead.
        if (appConfig != null && appConfig.version == 3)
            parseAppParamsV3(json);
        else
            parseAppParams(json);
    }

    private static void parseRemoteLoginUrl(JSONObject json) {
        if (json.has(KEY.REMOTE_LOGIN_URL)) {
            try {
                // Appends api directly to the configured value with no separator, so host/ becomes
                // host/api and host becomes hostapi.
                appConfig.remoteLoginUrl = json.getString(KEY.REMOTE_LOGIN_URL) + "api";
            } catch (JSONException e) {
                Util.log("There was some problem while parsing REMOTE_LOGIN_URL field, so by default this field is null: " + e.toString());
            }
        } else {
            Util.log("Config does not have REMOTE_LOGIN_URL field, so by default this field is null.");
        }
    }

    private static void parseVodDetailsUrl(JSONObject json) {
        if (json.has(KEY.VOD_DETAILS_URL)) {
            try {
                appConfig.vodDetailsUrl = json.getString(KEY.VOD_DETAILS_URL);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing VOD_DETAILS_URL field, so by default this field is null: " + e.toString());
            }
        } else {
            Util.log("Config does not have VOD_DETAILS_URL field, so by default this field is null.");
        }
    }

    private static void parseChannelCategoryUrl(JSONObject json) {
        if (json.has(KEY.CHANNEL_CATEGORY_URL)) {
            try {
                appConfig.chanCatUrl = json.getString(KEY.CHANNEL_CATEGORY_URL);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing CHANNEL_CATEGORY_URL field, so by default this field is null: " + e.toString());
            }
        } else {
            Util.log("Config does not have CHANNEL_CATEGORY_URL field, so by default this field is null.");
        }
    }

    private static void parseHLSPlayer(JSONObject json) {
        if (json.has(KEY.HLSPlayer)) {
            try {
                // The flag stays false when the key is missing or cannot be read as a boolean.
                appConfig.isHLSPlayer = json.getBoolean(KEY.HLSPlayer);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing HLSPlayer field, so by default this field is false: " + e.toString());
            }
        } else {
            Util.log("Config does not have HLSPlayer field, so by default this field is false.");
        }
    }

    private static void parseShareUrl(JSONObject json) {
        if (json.has(KEY.shareUrl)) {
            try {
                appConfig.shareUrl = json.getString(KEY.shareUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing shareUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have shareUrl field.");
        }
    }

    private static void parseSearchUrl(JSONObject json) {
        if (json.has(KEY.searchUrl)) {
            try {
                appConfig.searchUrl = json.getString(KEY.searchUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing searchUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have searchUrl field.");
        }
    }

    private static void parseMediaUrl(JSONObject json) {
        if (json.has(KEY.mediaUrl)) {
            try {
                appConfig.mediaUrl = json.getString(KEY.mediaUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing mediaUrl(vod base url) field: " + e.toString());
            }
        } else {
            Util.log("Config does not have mediaUrl(Vod base url) field.");
        }
    }

    private static void parseProfileUrl(JSONObject json) {
        if (json.has(KEY.profileUrl)) {
            try {
                appConfig.profileUrl = json.getString(KEY.profileUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing profileUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have profileUrl field.");
        }
    }

    private static void parsePosterUrl(JSONObject json) {
        if (json.has(KEY.posterUrl)) {
            try {
                appConfig.posterUrl = json.getString(KEY.posterUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing posterUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have posterUrl field.");
        }
    }

    private static void parseBannerUrl(JSONObject json) {
        if (json.has(KEY.bannerUrl)) {
            try {
                appConfig.bannerUrl = json.getString(KEY.bannerUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing bannerUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have bannerUrl field.");
        }
    }

    private static void parseSilkCastProxyUrl(JSONObject json) {
        if (json.has(KEY.silkCastProxyUrl)) {
            try {
                appConfig.silkCastProxyUrl = json.getString(KEY.silkCastProxyUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing silkCastProxyUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have silkCastProxyUrl field.");
        }
    }

    private static void parseSilkCastQrUrl(JSONObject json) {
        if (json.has(KEY.silkCastQrUrl)) {
            try {
                appConfig.silkCastQrUrl = json.getString(KEY.silkCastQrUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing silkCastQrUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have silkCastQrUrl field.");
        }
    }

    private static void parseSILKIDUrl(JSONObject json) {
        if (json.has(KEY.SILK_ID)) {
            try {
                appConfig.SILK_ID = json.getString(KEY.SILK_ID);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing parseSILKIDUrl field: " + e.toString());
            }
        } else
            Util.log("Config does not have parseSILKIDUrl field.");
    }

    private static void parseSILKLINKUrl(JSONObject json) {
        if (json.has(KEY.SILK_LINK)) {
            try {
                appConfig.SILK_LINK = json.getString(KEY.SILK_LINK);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing parseSILKIDUrl field: " + e.toString());
            }
        } else
            Util.log("Config does not have parseSILKIDUrl field.");
    }

    private static void parseDisableSilkId(JSONObject json) {
        if (json.has(KEY.DISABLE_SILK_ID)) {
            try {
                appConfig.DISABLE_SILK_ID = json.getBoolean(KEY.DISABLE_SILK_ID);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing parseDisableSilkId field: " + e.toString());
            }
        } else
            Util.log("Config does not have parseDisableSilkId field.");
    }

    private static void parseOTP_SENDER(JSONObject json) {
        if (json.has(KEY.OTP_SENDER)) {
            try {
                appConfig.OTP_SENDER = json.getString(KEY.OTP_SENDER);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing parseOTP_SENDER field: " + e.toString());
            }
        } else
            Util.log("Config does not have parseOTP_SENDER field.");
    }

    private static void parseOTP_LEN(JSONObject json) {
        if (json.has(KEY.OTP_LEN)) {
            try {
                appConfig.OTP_LEN = json.getString(KEY.OTP_LEN);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing parseOTP_LEN field: " + e.toString());
            }
        } else
            Util.log("Config does not have parseOTP_LEN field.");
    }

    private static void parseVodTreeUrl(JSONObject json) {
        if (json.has(KEY.vodTreeUrl)) {
            try {
                appConfig.vodTreeUrl = json.getString(KEY.vodTreeUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing vodTreeUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have vodTreeUrl field.");
        }
    }

    private static void parseVodPixUrl(JSONObject json) {
        if (json.has(KEY.vodPixUrl)) {
            try {
                appConfig.vodPixUrl = json.getString(KEY.vodPixUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing vodPixUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have vodPixUrl field.");
        }
    }

    private static void parseChanLogoUrl(JSONObject json) {
        if (json.has(KEY.CHAN_LOGO_URL)) {
            try {
                appConfig.chanLogoUrl = json.getString(KEY.CHAN_LOGO_URL);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing chanLogoUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have chanLogoUrl field.");
        }
    }

    private static void parseRegistrationUrl(JSONObject json) {
        if (json.has(KEY.registrationUrl)) {
            try {
                appConfig.registrationUrl = json.getString(KEY.registrationUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing registrationUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have registrationUrl field.");
        }
    }

    private static void parsePackageUrl(JSONObject json) {
        if (json.has(KEY.packageUrl)) {
            try {
                appConfig.packageUrl = json.getString(KEY.packageUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing packageUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have packageUrl field.");
        }
    }

    private static void parseMutedPlayer(JSONObject json) {
        if (json.has(KEY.mutedPlayer)) {
            try {
                // Left null, not false, when the key is absent or unreadable, which isMutedPlayer
                // passes on to its callers.
                appConfig.mutedPlayer = json.getBoolean(KEY.mutedPlayer);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing mutedPlayerUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have mutedPlayerUrl field.");
        }
    }

    private static void parseStatisticsTVUrl(JSONObject json) {
        if (json.has(KEY.statisticsUrl)) {
            try {
                appConfig.statisticsUrl = json.getString(KEY.statisticsUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing statisticsUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have statisticsUrl field.");
        }
    }

    private static void parseGET_EPG_DAYS_AGO(JSONObject json) {
        if (json.has(KEY.GET_EPG_DAYS_AGO)) {
            try {
                // A non-integer value is logged and the field stays 0, the same as a missing key.
                appConfig.GET_EPG_DAYS_AGO = json.getInt(KEY.GET_EPG_DAYS_AGO);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing GET_EPG_DAYS_AGO field: " + e);
            }
        } else {
            Util.log("Config does not have GET_EPG_DAYS_AGO field.");
        }
    }

    private static void parseGET_EPG_DAYS_AFTER(JSONObject json) {
        if (json.has(KEY.GET_EPG_DAYS_AFTER)) {
            try {
                appConfig.GET_EPG_DAYS_AFTER = json.getInt(KEY.GET_EPG_DAYS_AFTER);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing GET_EPG_DAYS_AFTER field: " + e);
            }
        } else {
            Util.log("Config does not have GET_EPG_DAYS_AFTER field.");
        }
    }

    private static void parsePAYMENT_REDIRECT_URL_GE(JSONObject json) {
        if (json.has(KEY.PAYMENT_REDIRECT_URL_GE)) {
            try {
                appConfig.PAYMENT_REDIRECT_URL_GE = json.getString(KEY.PAYMENT_REDIRECT_URL_GE);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing parsePAYMENT_REDIRECT_URL_GE field: " + e.toString());
            }
        } else
            Util.log("Config does not have parsePAYMENT_REDIRECT_URL_GE field.");
    }
    private static void parsePAYMENT_REDIRECT_URL_EN(JSONObject json) {
        if (json.has(KEY.PAYMENT_REDIRECT_URL_EN)) {
            try {
                appConfig.PAYMENT_REDIRECT_URL_EN = json.getString(KEY.PAYMENT_REDIRECT_URL_EN);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing parsePAYMENT_REDIRECT_URL_EN field: " + e.toString());
            }
        } else
            Util.log("Config does not have parsePAYMENT_REDIRECT_URL_EN field.");
    }

    private static void parseUserDataUrl(JSONObject json) {
        if (json.has(KEY.userDataUrl)) {
            try {
                appConfig.userDataUrl = json.getString(KEY.userDataUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing userDataUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have userDataUrl field.");
        }
    }

    private static void parseMiniAppVersion(JSONObject json) {
        if (json.has(KEY.miniAppVersion)) {
            try {
                // A missing or unreadable key leaves 0, which differs from the -1 that
                // getMiniAppVersion returns when there is no config.
                appConfig.miniAppVersion = json.getInt(KEY.miniAppVersion);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing miniAppVersion field: " + e.toString());
            }
        } else {
            Util.log("Config does not have miniAppVersion field.");
        }
    }

    private static void parseWidevineUrl(JSONObject json) {
        if (json.has(KEY.widevineUrl)) {
            try {
                appConfig.widevineUrl = json.getString(KEY.widevineUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing widevineUrl field: " + e.toString());
            }
        } else {
            Util.log("Config does not have widevineUrl field.");
        }
    }

    private static void parseDebugUrl(JSONObject json) {
        if (json.has(KEY.debugUrl)) {
            try {
                // Left null when the key is missing or unreadable, so getDebugUrl returns null.
                appConfig.debugUrl = json.getString(KEY.debugUrl);
            } catch (JSONException e) {
                Util.log("There was some problem while parsing debugUrl field, so debug is disabled by default and dashboard can not be shown: " + e.toString());
            }
        } else {
            Util.log("Config does not have debugUrl field, so debug is disabled by default and dashboard can not be shown!");
        }
    }

    private static void parseAppParamsV3(JSONObject json) throws NoAppParams {
        //----------------------------------------------------------------------------------------------- parse:appParams
        try {
            // The fixed name is added before the set is built, so it is listed even if building
            // the AppParams throws and the error is logged.
            AppConfig.appConfig.appParamNames.add("DefaultNameForLegacyV2CFG");
            JSONObject decoderParams = getClientLibParams(json, "DefaultNameForLegacyV2CFG");
            // The top-level JSON itself is the source of the set, so the set's own keys sit beside
            // the global keys in the same object.
            AppConfig.appConfig.appParams.put("DefaultNameForLegacyV2CFG", new AppParams("DefaultNameForLegacyV2CFG", decoderParams, json));
        }catch(Exception e){
            Util.log("Something is wrong with cfg: " + e.toString());
        }
        if (AppConfig.appConfig.appParamNames.size() == 0) {
            Util.log("AppParamNames are empty, to continue work at least one appParam should not be empty, so stopping work");
            throw new NoAppParams();
        }
        // With a single listed name, the current set is the fixed-name entry, or null if building
        // it failed.
        appConfig.currentAppParams = appConfig.appParams.get(appConfig.appParamNames.get(0));
        appConfig.currentTimeShift = appConfig.currentAppParams.getTimeShift();
        // The server time is loaded after currentTimeShift is set, so the middleware shift of this
        // set is applied.
        loadServerTime();
        //----------------------------------------------------------------------------------------- parsing AppParams finished
    }

    private static void parseAppParams(JSONObject json) throws NoAppParams {
        //----------------------------------------------------------------------------------------------- parse:appParams
        if (!json.has(KEY.appParams)) {
            // The legacy format has no fallback: without the appParams key the parse stops.
            Util.log("Config does not have appParams, without appParams work can not be continued, so stopping work");
            throw new NoAppParams();
        }
        JSONArray appParams = null;
        try {
            // appParams must be an array. Any other type is fatal, and the error text is passed
            // into NoAppParams.
            appParams = json.getJSONArray(KEY.appParams);
        } catch (JSONException e) {
            Util.log("There was some problem while trying to parse appParams, without appParams work can not be continued, so stopping work: " + e.toString());
            throw new NoAppParams(e.toString());
        }
        if (appParams.length() == 0) {
            Util.log("appParams are empty, without appParams work can not be continued, so stopping work");
            // An empty array uses a separate NoAppParams constructor, which lets callers tell it
            // apart from a missing or malformed array.
            throw new NoAppParams(true);
        }
        int length = appParams.length();
        for (int i = 0; i < length; i++) {
            try {
                // optJSONObject yields null for an element that is not an object, and that element
                // is skipped. The log messages count entries from 1.
                JSONObject appParam = appParams.optJSONObject(i);
                if (appParam == null) {
                    Util.log("Skipping " + (i + 1) + " appParam, this is null.");
                    continue;
                }
                if (!appParam.has(KEY.name)) {
                    Util.log("Skipping " + (i + 1) + " appParam, name does not exists");
                    continue;
                }
                String name = appParam.getString(KEY.name);
                // The name is recorded before clientLibParams is checked, so an entry without them
                // is listed but has no map entry. A repeated name is listed twice, and a later
                // built set replaces the earlier one in the map.
                AppConfig.appConfig.appParamNames.add(name);
                JSONObject decoderParams = getClientLibParams(appParam, name);
                if (decoderParams != null)
                    AppConfig.appConfig.appParams.put(name, new AppParams(name, decoderParams, appParam));
            } catch (JSONException e) {
                Util.log("Skipping " + (i + 1) + " appParam, Something is wrong with this appParam: " + e.toString());
            } catch (DBManagerException e) {
                // A DBManagerException from building the AppParams skips the entry, but its name
                // is already in the list.
                Util.log("Skipping " + (i + 1) + " appParam, there is some problem with DBManager: " + e.toString());
            }
        }
        // Only entries that have a name count here, so an array that holds only nameless or
        // non-object entries is fatal.
        if (AppConfig.appConfig.appParamNames.size() == 0) {
            Util.log("AppParamNames are empty, to continue work at least one appParam should not be empty, so stopping work");
            throw new NoAppParams();
        }
        // The first listed name is chosen even if its set was not built.
        appConfig.currentAppParams = appConfig.appParams.get(appConfig.appParamNames.get(0));
        // In DB manager mode a null first set is fatal, because the DB manager addresses come from
        // it. Otherwise parsing continues with no current set, and the per-set getters return
        // their fallbacks.
        if (appConfig.currentAppParams == null && appConfig.isDBManager) {
            Util.log("First appParam has no params, without DBManager addresses work can not be continued, so stopping work");
            throw new NoAppParams();
        }
        // With no current set the time shift stays null, so loadServerTime subtracts 0.
        appConfig.currentTimeShift = appConfig.currentAppParams == null ? null : appConfig.currentAppParams.getTimeShift();
        loadServerTime();
        //----------------------------------------------------------------------------------------- parsing AppParams finished
    }

    private static JSONObject getClientLibParams(JSONObject appParam, String name) {
        // Returns null when clientLibParams is missing or is not a JSON object. In the legacy
        // parser that null leaves the name listed but unbuilt.
        if (appParam.has(KEY.clientLibParams)) {
            try {
                return appParam.getJSONObject(KEY.clientLibParams);
            } catch (JSONException e) {
                Util.log("There was some problem while trying to parse decoderParams for " + name + " : " + e.toString());
            }
        } else {
            Util.log("clientLibParams does not exists for " + name + " appParam");
        }
        return null;
    }

    private static void parseOtherConfigs(JSONObject json) {
        //-------------------------------------------------------------------------------------------------- parse:OthersCfg
        if (json.has(KEY.otherConfigs)) {
            try {
                // otherConfigs must be an array. Any other type is logged, and the list stays
                // empty.
                JSONArray otherCfgs = json.getJSONArray(KEY.otherConfigs);
                int length = otherCfgs.length();
                for (int i = 0; i < length; i++) {
                    try {
                        // Elements that are not strings throw ClassCastException and are skipped
                        // one at a time, so the remaining entries are still added; duplicates are
                        // kept in order.
                        appConfig.otherConfigs.add((String) otherCfgs.get(i));
                    } catch (ClassCastException e) {
                        Util.log("Problem, while parsing other config: " + e.toString());
                    }
                }
            } catch (JSONException e) {
                Util.log("There was some problem while trying to parse otherConfigs: " + e.toString());
            }
        } else {
            Util.log("Config does not have otherConfigs!");
        }
        //------------------------------------------------------------------------------------------------------ parse end
    }

}
