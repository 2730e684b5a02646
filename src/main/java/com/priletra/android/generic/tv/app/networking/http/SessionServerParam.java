/*
 * Opens and keeps alive a server session, holding session-wide values in static fields that every
 * instance and caller share. open sends device details to the middleware's session-open method and
 * stores the returned id. On success it returns null and passes a fresh UPDATE_SESSION param to
 * the task's progress; on failure it returns itself with errorMessage set. scheduleUpdate and run
 * repost this Runnable every 60 seconds, and each run hands a new UPDATE_SESSION param, sharing
 * the same Handler, to NetworkTask.exec. update sends a keep-alive with the stored id, reopens
 * when the server reports no session, retries on exceptions, and clears the Handler queue after
 * repeated failures.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;
import android.os.Handler;

import com.priletra.android.generic.tv.app.R;
import com.priletra.android.generic.tv.app.WelcomeScreen;
import com.priletra.android.generic.tv.app.authorisation.Authorisation;
import com.priletra.android.generic.tv.app.authorisation.PasswordRecovery;
import com.priletra.android.generic.tv.app.authorisation.Registration;
import com.priletra.android.generic.tv.app.helper.FAnalytics;
import com.priletra.android.tools.Net;
import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.StrPair;
import com.priletra.android.tools.Time;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.base.Channel;
import com.priletra.android.tools.config.AppConfig;
import com.priletra.android.tools.config.SessionParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SessionServerParam extends ServerParam implements Runnable {

    /**
     * Static, so the values outlive any one instance; sessionId is written only by
     * openWithNewStyle and setSessionId.
     */
    private static Long timeDiffBetwLocalToServer;
    private static Long serverCurTime;
    private static Boolean userIsGuest;
    private static Boolean isFirstPageChooser;
    private static String sessionId ;
    private static String silkIdType ;
    private static String silkIdToken ;
    private static String silkIdKey ;
    private static String arrowDown;
    private static Boolean qrAuthUser;
    private static String isGuest;
    private static Channel curChannel;
    private static boolean skipUser;
    /**
     * 60 seconds, that is 60,000 ms between keep-alive posts.
     */
    private static final long updateInterval = TimeUnit.SECONDS.toMillis(60);

    /**
     * Per-instance count of consecutive exceptions in update; only a pass that gets an answer
     * without error info resets it to 0.
     */
    private int updateTryCounter;
    private Handler updateHandler;

    /**
     * Holds the reason the last open attempt on this instance failed; it is not cleared by a later
     * success.
     */
    private String errorMessage;

    public String getErrorMessage() {return errorMessage;}

    /**
     * Only checks for null, so an empty id still counts as open.
     */
    public static boolean isOpen(){
        return sessionId != null;
    }

    public SessionServerParam(Activity activity, ServerSignal responseFor){
        super(activity, responseFor);
    }


    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        SessionServerParam.sessionId = sessionId;
    }

    public static String getSilkIdType() {
        return silkIdType;
    }

    public static void setSilkIdType(String silkIdType) {
        SessionServerParam.silkIdType = silkIdType;
    }

    public static String getSilkIdToken() {
        return silkIdToken;
    }

    public static void setSilkIdToken(String silkIdToken) {
        SessionServerParam.silkIdToken = silkIdToken;
    }

    public static String getSilkIdKey() {
        return silkIdKey;
    }

    public static void setSilkIdKey(String silkIdKey) {
        SessionServerParam.silkIdKey = silkIdKey;
    }

    public static String getArrowDown() {
        return arrowDown;
    }

    public static void setArrowDown(String arrowDown) {
        SessionServerParam.arrowDown = arrowDown;
    }

    public static Boolean getQrAuthUser() {
        return qrAuthUser;
    }

    public static void setQrAuthUser(Boolean qrAuthUser) {
        SessionServerParam.qrAuthUser = qrAuthUser;
    }

    public static Long getTimeDiffBetwLocalToServer() {
        return timeDiffBetwLocalToServer;
    }

    public static void setTimeDiffBetwLocalToServer(Long timeDiffBetwLocalToServer) {
        SessionServerParam.timeDiffBetwLocalToServer = timeDiffBetwLocalToServer;
    }

    public static Long getServerCurTime() {
        return serverCurTime;
    }

    public static void setServerCurTime(Long serverCurTime) {
        SessionServerParam.serverCurTime = serverCurTime;
    }

    public static Boolean getUserIsGuest() {
        return userIsGuest;
    }

    public static void setUserIsGuest(Boolean userIsGuest) {
        SessionServerParam.userIsGuest = userIsGuest;
    }

    public static Boolean getIsFirstPageChooser() {
        return isFirstPageChooser;
    }

    public static void setIsFirstPageChooser(Boolean isFirstPageChooser) {
        SessionServerParam.isFirstPageChooser = isFirstPageChooser;
    }

    public static String getIsGuest() {
        return isGuest;
    }

    public static void setIsGuest(String isGuest) {
        SessionServerParam.isGuest = isGuest;
    }

    public static Channel getCurChannel() {
        return curChannel;
    }

    public static void setCurChannel(Channel curChannel) {
        SessionServerParam.curChannel = curChannel;
    }

    public static boolean getSkipUser() {return skipUser;}

    public static void setSkipUser(Boolean skipUser) {SessionServerParam.skipUser = skipUser;}

    /**
     * Returns null when a session id was stored and this instance when opening failed, so callers
     * test the result for null.
     */
    public SessionServerParam open(NetworkTask networkTask){
        return openWithNewStyle(networkTask);
    }

    private SessionServerParam openWithNewStyle(NetworkTask networkTask) {

        List<StrPair> httpParams = new ArrayList<>();

        SessionParams currentSessionParams = AppConfig.getCurrentSessionParams();

        // Precedence: the resource value, then any override from the current session params (given
        // the resource value as default), then the literal fallback if still null.
        String playerId = Util.getStrFromRes(activity, R.string.playerId);
        if (currentSessionParams != null) {
            playerId = currentSessionParams.getPlayerId(playerId);
        }
        if(playerId == null){
            playerId = "JNI_4";
        }

        // Resolved the same way as playerId: resource, then session-params override, then a
        // literal fallback.
        String deviceType = Util.getStrFromRes(activity, R.string.deviceType);
        if (currentSessionParams != null) {
            deviceType = currentSessionParams.getDeviceType(deviceType);
        }
        if(deviceType == null){
            deviceType = "Android";
        }

        httpParams.add(new StrPair("device_id1", Util.getDeviceId(activity)));
        httpParams.add(new StrPair("device_name", Util.getDeviceName()));
        httpParams.add(new StrPair("device_type", deviceType));
        httpParams.add(new StrPair("player_id", playerId));
        httpParams.add(new StrPair("ipaddress", Util.getLocalIpAddress()));
        httpParams.add(new StrPair("resolution", Util.getResolution(activity)));

        // Kept in a variable because it is both sent and used below to decide whether the Wi-Fi
        // name is added.
        int connectionType = Util.getConnectionType(activity);

        httpParams.add(new StrPair("connection_type", Util.convertToStr(connectionType)));
        httpParams.add(new StrPair("time_zone", String.valueOf(Time.getTimeZoneGMT())));
        httpParams.add(new StrPair("os_version", Util.getOSVersion()));

        // A null MAC becomes empty so the parameter is always sent; for example
        // "aa:bb:cc:dd:ee:ff" is sent as "aabbccddeeff".
        String mac = Util.getMacAddress("eth0");
        if(mac == null){
            mac = "";
        }
        if(mac.contains(":")){
            mac = mac.replaceAll(":", "");
        }
        if(mac.contains(".")){
            // replace is literal here, whereas a "." passed to replaceAll as a regex would match
            // and remove every character.
            mac = mac.replace(".", "");
        }
        httpParams.add(new StrPair("mac_address", mac));

        // connection type 5 is Wi-Fi in Util.getConnectionType
        if(connectionType == 5) {
            httpParams.add(new StrPair("p_ssid", Util.getWifiName(activity)));
        }

        JSONObject session;

        try {

            // Any network or JSON parse failure lands in the catch, which records errorMessage and
            // returns this without touching sessionId.
            session = new JSONObject(Net.getStringFromUrl(AppConfig.getMiddlewareUrl() + "?m=son", httpParams));

        } catch (Exception e) {
            Util.log(errorMessage = "Can not open session, there is some problem: " + e.toString());
            return this;
        }

        Util.log("Session open request answer: " + session.toString());

        // An answer that carries error info ends the attempt; if reading that info throws, the
        // exception is only logged and the code still tries to read the id.
        try {
            String error = Priletra.isError(session);
            if(error != null){
                errorMessage = "Session was not open, retrieved data contains error info: " + error;
                Util.log(error);
                return this;
            }
        } catch (Exception e) {
            Util.log("There is some problem with session json, can not read error info: " + e.toString());
        }

        try {
            // The session id is the "data" string; if that key is missing, the previous sessionId
            // is kept.
            sessionId = session.getString("data");
        } catch (Exception e) {
            Util.log(errorMessage = "There is some problem with session json, can not read sessionId: " + e.toString());
            return this;
        }

        // When update reopens a session it passes a null task, so this follow-up param is built
        // but not handed on.
        SessionServerParam curSessionServerParam = new SessionServerParam(activity, ServerSignal.UPDATE_SESSION);

        if (networkTask != null) {
            networkTask.updateProgress(curSessionServerParam);
        }

        // Null is the success signal for open.
        return null;

    }

    /**
     * The no-argument Handler binds to the calling thread's Looper. On later calls, pending posts
     * of this Runnable are removed first, so calling twice does not run two keep-alive loops.
     */
    public void scheduleUpdate(){
        if(updateHandler == null){
            updateHandler = new Handler();
        } else {
            updateHandler.removeCallbacks(this);
            updateHandler.removeMessages(0);
        }

        updateHandler.postDelayed(this, updateInterval);
    }

    @Override
    public void run() {
        if(updateHandler == null){
            updateHandler = new Handler();
        }

        // The new param shares this Handler, so resetApp on that instance clears the same queue
        // that drives this loop.
        SessionServerParam keepAliveParam = new SessionServerParam(activity, ServerSignal.UPDATE_SESSION);
        keepAliveParam.updateHandler = updateHandler;
        NetworkTask.exec(keepAliveParam, true);

        // Reposting itself makes one scheduleUpdate start an endless 60-second loop, which stops
        // only when the Handler's callbacks are removed.
        updateHandler.postDelayed(this, updateInterval);
    }

    /**
     * Returns null after an answer without error info, and this in every other case, including
     * after reopening.
     */
    public SessionServerParam update(NetworkTask networkTask){

        try {
            // The stored session id goes in the query string and no extra parameters are sent.
            JSONObject answer = new JSONObject(Net.getStringFromUrl(AppConfig.getMiddlewareUrl() + "?m=ska&sid=" + sessionId, null));

            String error = Priletra.isError(answer);
            if(error != null){
                Util.log("session update json contains some error: " + error);
                // The code is read as an int first, then parsed from a string; if both fail it
                // stays 0. For example {"code":"100"} reaches 100 through the string path.
                int code = 0;
                try {
                    code = answer.getInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        String codeStrVal = answer.getString("code");
                        code = Integer.parseInt(codeStrVal);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // Either the error text or code 100 triggers a reopen. This passes a null task, so
                // only sessionId is refreshed.
                if(error.equals("s_no_session") || code == 100){
                    Util.log("Reopening session, because of [s_no_session]");
                    openWithNewStyle(null);
                    return this;
                } else {
                    return this;
                }
            } else {
                // Analytics are reported only for an answer without error info.
                FAnalytics.Companion.updateSession();
                Util.log("Send Firebase Analytics => updateSession");
            }
        } catch (Exception e) {
            // Retries recurse: the first exception raises the counter to 1, the second to 2, and
            // the third sees a value above 1 and resets. So one call makes up to three attempts.
            if(updateTryCounter > 1) {
                Util.log("Could not update session even on second try: " + e.toString());
                resetApp();
                return this;
            } else {
                updateTryCounter ++;
                return update(networkTask);
            }
        }

        updateTryCounter = 0;

        return null;
    }

    /**
     * Removes everything queued on updateHandler, which stops the keep-alive loop, then marks the
     * config as not loaded. If updateHandler is null, the first call throws, the catch logs it,
     * and setIsLoaded(false) is not reached.
     */
    private void resetApp() {
        try {
            updateHandler.removeCallbacksAndMessages(null);
            updateHandler.removeMessages(0);
            ConfigServerParam.setIsLoaded(false);
        } catch (Exception e) {
            Util.log("There was some problem while resetting app: " + e.toString());
        } catch (Throwable throwable) {
            Util.log("There was some problem while resetting app Throwable: " + throwable.toString());
        }
    }

    public void done() {

        if(activity instanceof WelcomeScreen){
        } else if (activity instanceof Authorisation) {
        } else if (activity instanceof PasswordRecovery) {
        } else if (activity instanceof Registration) {
        }
    }
}
