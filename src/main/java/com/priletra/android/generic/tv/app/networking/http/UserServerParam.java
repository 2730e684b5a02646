/*
 * Logs a user in and out of the middleware, restores a saved login on a later start and loads the
 * user's name, account data and status. Every request URL is AppConfig.getMiddlewareUrl() plus a
 * method name and the session id from SessionServerParam. Login flag, user name, password and
 * Account are static, so all instances and callers share one current user; each instance holds
 * only the outcome of its own calls in task, error and tryCounter. A successful login loads user
 * data, then status, then stores a key in preferences; logInSavedUserIfItExist later sends that
 * key back to the "kin" method. AppConfig.getDisableSilkId() chooses between the native path,
 * keyed by CREDENTIALS_KEY, and the SilkId path, keyed by SILK_ID_KEY.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;
import android.util.Log;

import androidx.leanback.widget.ImageCardView;

import com.priletra.android.generic.tv.app.authorisation.Authorisation;
import com.priletra.android.generic.tv.app.authorisation.AuthorisationSilkId;
import com.priletra.android.generic.tv.app.helper.Account;
import com.priletra.android.generic.tv.app.inappnotification.MWNotification;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QAsync;
import com.priletra.android.tools.Net;
import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.StrPair;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.config.AppConfig;
import com.priletra.android.tools.config.UIStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the activity field from ServerParam both for preference reads and writes through Util and
 * for the Authorisation and AuthorisationSilkId callbacks. Many of its methods return this when
 * they stop early on an error and null when they finish.
 */
public class UserServerParam extends ServerParam {

    public static final int FREE_USER_PACKAGE_STATUS_CODE = 0;

    /**
     * Starts as true. When false, both save-credentials methods return before writing anything, so
     * the next start finds no key and logInSavedUserIfItExist sends no request.
     */
    private static boolean keepUserLoggedIn = true;

    /**
     * Set to true by loadUserData, loadUserDataSilkId and a successful saved-key load. Set to
     * false through setIsLoggedIn, which also drops the password.
     */
    private static boolean isLoggedIn;

    /**
     * Shared by every instance. loadUserData and loadUserDataSilkId replace it with a new Account,
     * and loadUserStatus creates one when it is still null.
     */
    private static Account account;
    private static String userName;
    /**
     * Kept in memory only, and sent as the "pwd" parameter by login. setIsLoggedIn(false) sets it
     * back to null.
     */
    private static String password;

    private static String silkIdKey;

    private static ImageCardView loggedInImageCardView;

    private Task task;
    private Error error;
    private QAsync qAsync;
    /**
     * Counts session-reopen retries in login and logOut. Because the recursive calls run on this
     * same instance, the count carries from one attempt to the next. A successful login or logout
     * resets it to 0.
     */
    private int tryCounter;

    /**
     * SHOW_ERROR_MESSAGE is set only by login, for error codes it does not recognise and when
     * retries run out. No code here sets task back to null, so once set it stays set for this
     * instance.
     */
    enum Task { SHOW_ERROR_MESSAGE }

    /**
     * login maps code 102, code 101 (read as a string), data -1 and any exception to
     * INCORRECT_CREDENTIALS, and code 111 to SESSION_OVERLOAD. loginSilkId uses only
     * INCORRECT_CREDENTIALS.
     */
    public enum Error { INCORRECT_CREDENTIALS, SESSION_OVERLOAD }

    /**
     * Set only by the three-argument constructor. While it is null, loadUserStatusIsDone does
     * nothing.
     */
    private MWNotification mwNotification;

    public UserServerParam(Activity activity, ServerSignal signal) {
        super(activity, signal);
    }

    public UserServerParam(Activity activity, ServerSignal signal, MWNotification mwNotification) {
        super(activity, signal);
        this.mwNotification = mwNotification;
    }

    public void incorrectCredentials() {
        try {
            // Only Boolean.TRUE selects the native callback, so a null setting counts as SilkId
            // enabled here. If the activity does not implement the interface that was chosen, no
            // callback runs.
            if (!Boolean.TRUE.equals(AppConfig.getDisableSilkId()))
            {
                if (activity instanceof AuthorisationSilkId) {
                    ((AuthorisationSilkId) activity).incorrectCredentialsSilkId();
                }
            }
            else {
                if (activity instanceof Authorisation) {
                    ((Authorisation) activity).incorrectCredentials();
                }
            }

        }
        catch(Exception e) {
            // An exception thrown by the activity callback is logged and not rethrown, so the
            // caller continues as though the callback had completed.
            Util.log("UserServerParam => incorrectCredentials: " + e.toString());
        }
    }

    public void loggedIn() {
        try {
            if (this.activity instanceof Authorisation)
            {
                Authorisation auth = (Authorisation)this.activity;
            }
            Util.log("User logged in");
        }
        catch(Exception e) {
            Util.log("UserServerParam => loggedIn: " + e.toString());
        }
    }

    /**
     * Returns null unless a login call on this instance set SHOW_ERROR_MESSAGE. A caller that sees
     * it can follow up with showErrorMessage.
     */
    public Task getTask() {
        return task;
    }

    public static ImageCardView getLoggedInImageCardView() {
        return loggedInImageCardView;
    }

    public static void setLoggedInImageCardView(ImageCardView imageCardView) {
        loggedInImageCardView = imageCardView;
    }

    public static void setKeepUserLoggedIn(boolean keepUserLoggedIn) {
        UserServerParam.keepUserLoggedIn = keepUserLoggedIn;
    }

    /**
     * Returns null after a successful login or loginSilkId, since both clear it just before
     * returning null.
     */
    public Error getError() {
        return this.error;
    }

    public static Account getAccount() {
        return account;
    }

    public static void setAccount(Account account) {
        UserServerParam.account = account;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        UserServerParam.userName = userName;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        UserServerParam.password = password;
    }

    public static boolean isLoggedIn() {
        return isLoggedIn;
    }

    public static void setIsLoggedIn(boolean isLoggedIn) {
        // Logging out through this method keeps userName and account but clears password, so a
        // later login cannot send the old password.
        UserServerParam.isLoggedIn = isLoggedIn;
        if (!isLoggedIn) {
            password = null;
        }
    }

    /**
     * Sends the SilkId key held by SessionServerParam to the "uin" method. On success it loads
     * user data and status, then stores the key. Unlike login it does not retry on a lost session:
     * any middleware error or exception ends with INCORRECT_CREDENTIALS and returns this.
     */
    public UserServerParam loginSilkId(NetworkTask task) {
        try {
            List<StrPair> params = new ArrayList();
            params.add(new StrPair("key", SessionServerParam.getSilkIdKey()));
            String url = AppConfig.getMiddlewareUrl() + "?m=uin&" + "sid=" + SessionServerParam.getSessionId();
            // A middleware error in this response, like an exception, sets INCORRECT_CREDENTIALS.
            JSONObject loginJson = new JSONObject(Net.getStringFromUrl(url, params));
            Util.log("Retrieved login data: " + loginJson);
            Log.e("bugFix", "loginJson is " + loginJson);
            if (Priletra.isError(loginJson) != null) {
                this.error = Error.INCORRECT_CREDENTIALS;
                return this;
            }
            Log.e("bugFix", "silk id key is in sharedpref " + !Util.isEmptyOrNull(Util.get(this.activity, "SILK_ID_KEY" , null)));

            this.tryCounter = 0;
            // User data must load before status. loadUserDataSilkId replaces the shared Account
            // and copies only number, tariff, package, user name and password, so a status loaded
            // first would be lost with the old object.
            loadUserDataSilkId();
            loadUserStatus(null);
            // Called last, so a key is stored only after the login response has been parsed and
            // checked for errors.
            saveCredentialsKeySilkId(loginJson);

        }
        catch(Exception e) {
            Util.log("There was some problem while trying to log in user: " + e.toString());
            this.error = Error.INCORRECT_CREDENTIALS;
            return this;
        }
        // Clearing error before returning null lets a caller that reuses this instance tell
        // success from an earlier failure.
        this.error = null;
        return null;
    }
    //login user
    public UserServerParam login(NetworkTask task) {
        // Sends the static userName and password to the "uin" method. An s_no_session error
        // reopens a session and calls login again. Other errors are mapped to error or task, and
        // this is returned. On success it loads user data and status, then stores the returned
        // key.
        try {
            List<StrPair> loginParams = new ArrayList();
            loginParams.add(new StrPair("un", userName));
            loginParams.add(new StrPair("pwd", password));
            String url = AppConfig.getMiddlewareUrl() + "?m=uin&" + "sid=" + SessionServerParam.getSessionId();
            JSONObject loginJson = new JSONObject(Net.getStringFromUrl(url, loginParams));
            Util.log("Retrieved login data: " + loginJson);
            String errorCode = Priletra.isError(loginJson);
            if(errorCode != null) {
                //error
                Util.log("retrieved login user json contains some error: " + errorCode);
                // With no task, for example when DataLoader logs in, the session is opened
                // directly with open(null). The returned params is not checked; the retry below
                // runs either way.
                if("s_no_session".equals(errorCode)) {
                    //open new session (DataLoader logs in without a task)
                    SessionServerParam params = task != null
                            ? task.openSessionInBackgroundWithoutChannels(new SessionServerParam(this.activity, ServerSignal.OPEN_SESSION))
                            : new SessionServerParam(this.activity, ServerSignal.OPEN_SESSION).open(null);
                    // Starting from 0, the counter reaches 2 after two retries, so the third
                    // failing attempt ends with SHOW_ERROR_MESSAGE.
                    if(this.tryCounter > 1) {
                        this.task = Task.SHOW_ERROR_MESSAGE;
                        return this;
                    }

                    // The counter is increased before the recursive call so the nested call sees
                    // the new count. Its result, this or null, becomes this call's result.
                    this.tryCounter++;
                    //try to log in again
                    return login(task);
                }
                // "code" is read first as an int and, if that throws, as a parsed string. For
                // example {"code":111} sets SESSION_OVERLOAD and leaves task unchanged, while
                // {"code":500} sets SHOW_ERROR_MESSAGE.
                if (loginJson.has("code")) {
                    try {
                        int errorNumber = loginJson.getInt("code");
                        if(errorNumber == 102) {
                            this.error = Error.INCORRECT_CREDENTIALS;
                        }
                        else if(errorNumber == 111) {
                            this.error = Error.SESSION_OVERLOAD;
                        }
                        else {
                            this.task = Task.SHOW_ERROR_MESSAGE;
                        }
                    } catch (Exception err)
                    {
                        // In this fallback only 101 maps to INCORRECT_CREDENTIALS. A value that
                        // cannot be parsed at all falls into the inner catch and shows the generic
                        // error.
                        try {
                            int errorNumber = Integer.parseInt(loginJson.getString("code"));
                            if (errorNumber == 101)
                            {
                                this.error = Error.INCORRECT_CREDENTIALS;
                            }
                            else
                            {
                                this.task = Task.SHOW_ERROR_MESSAGE;
                            }
                        }
                        catch (Exception error)
                        {
                            this.task = Task.SHOW_ERROR_MESSAGE;
                        }
                    }
                }
                else if (loginJson.has("data"))
                {
                    // "data" is tried as a string and then as an int, so both "-1" and -1 mean
                    // INCORRECT_CREDENTIALS. Any other value shows the generic error.
                    try {
                        String errorNumber = loginJson.getString("data");
                        if ("-1".equals(errorNumber)) {
                            this.error = Error.INCORRECT_CREDENTIALS;
                        } else {
                            this.task = Task.SHOW_ERROR_MESSAGE;
                        }
                    } catch (Exception err)
                    {
                        try {
                            int errorNumber = loginJson.getInt("data");
                            if (errorNumber == -1)
                            {
                                this.error = Error.INCORRECT_CREDENTIALS;
                            }
                            else
                            {
                                this.task = Task.SHOW_ERROR_MESSAGE;
                            }
                        }
                        catch (Exception error)
                        {
                            this.task = Task.SHOW_ERROR_MESSAGE;
                        }
                    }
                }
                else
                    this.task = Task.SHOW_ERROR_MESSAGE;
                // Each branch above sets error or task before this return, so the caller always
                // has an outcome to act on.
                return this;
            }
            //if we are here then everything is fine for login
            this.tryCounter = 0;
            //load user data....
            loadUserData();
            loadUserStatus(null);
            // Unlike the SilkId path, the value stored here is the response's own "data" string,
            // which loadCredentialsKey later sends back as "key".
            saveCredentialsKey(loginJson);
        }
        catch(Exception e) {
            // This also catches network and parse failures, and exceptions raised inside a
            // recursive retry. All of them are reported as INCORRECT_CREDENTIALS rather than as a
            // generic error.
            Util.log("There was some problem while trying to log in user: " + e.toString());
            this.error = Error.INCORRECT_CREDENTIALS;
            return this;
        }
        this.error = null;
        return null;
    }

    /**
     * Chooses the callback by the same rule as incorrectCredentials: a null setting counts as
     * SilkId enabled.
     */
    public void showErrorMessage() {
        try {
            if (!Boolean.TRUE.equals(AppConfig.getDisableSilkId()))
            {
                if (activity instanceof AuthorisationSilkId) {
                    ((AuthorisationSilkId) activity).shoErrorMessageSilkId();
                }
            }
            else {
                if (activity instanceof Authorisation) {
                    ((Authorisation) activity).shoErrorMessage();
                }
            }
        }
        catch(Exception e) {
            Util.log("UserServerParam => showErrorMessage: " + e.toString());
        }
    }

    private UserServerParam saveCredentialsKey(JSONObject loginJson) {
        // Always returns null, whether the key was stored, was skipped or failed with a logged
        // JSONException.
        if (!keepUserLoggedIn) { return null; }
        try {
            // A missing "data" field throws JSONException, which the catch below logs. An empty or
            // null value returns early, so an earlier stored key is left as it was.
            String credentialsKey = loginJson.getString("data");
            if (Util.isEmptyOrNull(credentialsKey)) {
                Util.log("Credentials key is empty, so can not create eny empty credentials key and next time user should login with his/her account again!");
                return null;
            }
            Util.add(this.activity, "CREDENTIALS_KEY", credentialsKey);
        }
        catch (JSONException e) {
            Util.log("There was some problem while trying to create credentials key: " + e.toString());
        }
        return null;
    }
    private  UserServerParam saveCredentialsKeySilkId(JSONObject loginJson) {
        if (!keepUserLoggedIn) { return null; }
        try {
            // Here "data" only gates the save. The value stored under SILK_ID_KEY is
            // SessionServerParam.getSilkIdKey(), not the response content.
            String credentialsKey = loginJson.getString("data");
            if (Util.isEmptyOrNull(credentialsKey)) {
                Util.log("Credentials key is empty, so can not create eny empty credentials key and next time user should login with his/her account again!");
                return null;
            }
            Util.add(this.activity, "SILK_ID_KEY" , SessionServerParam.getSilkIdKey());
            Log.e("bugFix", "credentialsKey in saveCredentialsKeySilkId is present");
        }
        catch (JSONException e) {
            Log.e("bugFix", "credentialsKey in saveCredentialsKeySilkId is >>>> " + e);
            Util.log("There was some problem while trying to create credentials key: " + e.toString());
        }
        return null;
    }
    //load user credentials key
    public UserServerParam loadCredentialsKeySilkId(NetworkTask task, String reload) {
        // With no stored key it returns null and changes no state. Otherwise the key goes to the
        // "kin" method. A network or parse failure marks the user logged out but keeps the key for
        // a later try. A middleware error marks the user logged out and deletes both stored keys.
        // Success marks the user logged in.
        String credentialsKey = Util.get(this.activity, "SILK_ID_KEY" , null);
        if(Util.isEmptyOrNull(credentialsKey)) {
            return null;
        }
        List<StrPair> params = new ArrayList();
        params.add(new StrPair("key", credentialsKey));
        String url = AppConfig.getMiddlewareUrl() + "?m=kin&" + "sid=" + SessionServerParam.getSessionId();
        JSONObject savedUserJson = null;
        try {
            savedUserJson = new JSONObject(Net.getStringFromUrl(url, params));
            Util.log("saved user login result from mw: " + savedUserJson);
        }
        catch(Exception e) {
            Util.log("There was some problem while loading credentials key: " + e.toString());
            // The stored key is kept here, so the next start can try it again.
            setIsLoggedIn(false);
            return this;
        }
        String errorCode = null;
        try {
            errorCode = Priletra.isError(savedUserJson);
            if(errorCode != null) {
                setIsLoggedIn(false);
                // Both keys are removed whatever the SilkId setting, so after this the user must
                // log in with credentials.
                Util.remove(this.activity, "CREDENTIALS_KEY");
                Util.remove(this.activity, "SILK_ID_KEY");
                return null;
            }
        }
        catch(JSONException e) {
            setIsLoggedIn(false);
            Util.log("Retrieved credentials key contains error: " + errorCode);
            return this;
        }
        setIsLoggedIn(true);
        // Only null versus non-null matters: any non-null reload string skips reloading user data
        // and status and only publishes progress.
        if (reload == null) {
            loadUserData();
            loadUserStatus(null);
        }
        // A null task is allowed here. Without a task the result reaches callers only through the
        // return value and the static login state.
        if(task != null) {
            //publish progress
            publishProgress(this, task);
        }
        return null;
    }
    //load user credentials key
    public UserServerParam loadCredentialsKey(NetworkTask task, String reload) {
        // Same flow as loadCredentialsKeySilkId, read from CREDENTIALS_KEY. The difference is that
        // a middleware error deletes only one key, as chosen below.
        String credentialsKey = Util.get(this.activity, "CREDENTIALS_KEY", null);
        if(Util.isEmptyOrNull(credentialsKey)) {
            return null;
        }
        List<StrPair> params = new ArrayList();
        params.add(new StrPair("key", credentialsKey));
        String url = AppConfig.getMiddlewareUrl() + "?m=kin&" + "sid=" + SessionServerParam.getSessionId();
        JSONObject savedUserJson = null;
        try {
            savedUserJson = new JSONObject(Net.getStringFromUrl(url, params));
            Util.log("saved user login result from mw: " + savedUserJson);
        }
        catch(Exception e) {
            Util.log("There was some problem while loading credentials key: " + e.toString());
            setIsLoggedIn(false);
            return this;
        }
        String errorCode = null;
        try {
            errorCode = Priletra.isError(savedUserJson);
            if(errorCode != null) {
                setIsLoggedIn(false);
                // Boolean.FALSE.equals treats a null setting as native, as the saved-user load
                // does. Only with SilkId enabled is SILK_ID_KEY removed here instead.
                if (Boolean.FALSE.equals(AppConfig.getDisableSilkId()))
                {
                    Util.remove(this.activity, "SILK_ID_KEY");
                }
                else
                {
                    Util.remove(this.activity, "CREDENTIALS_KEY");
                }
                return null;
            }
        }
        catch(JSONException e) {
            setIsLoggedIn(false);
            Util.log("Retrieved credentials key contains error: " + errorCode);
            return this;
        }
        setIsLoggedIn(true);
        // Data is loaded before status for the same reason as in login: loadUserData replaces the
        // Account that the status is written to.
        if (reload == null) {
            loadUserData();
            loadUserStatus(null);
        }
        if(task != null) {
            //publish progress
            publishProgress(this, task);
        }
        return null;
    }

    /**
     * The task must be non-null. Callers here check it first, except loadUserDataOnLanguageChange,
     * which passes its task straight through.
     */
    private void publishProgress(UserServerParam param, NetworkTask task) {
        task.updateProgress(param);
    }


    //load logged user's account status
    public UserServerParam loadSilkUserStatus(NetworkTask task) {
        // Reads the profile with package info. It sets the guest flag on SessionServerParam and
        // stores the server-minus-device clock offset. A middleware error or any exception returns
        // this. Missing fields are only logged, and the method returns null.
        try {
            String statusUrl = AppConfig.getMiddlewareUrl() + "?m=get-profile-data-with-packinfo&" + "sid=" + SessionServerParam.getSessionId();
            JSONObject account = new JSONObject(Net.getStringFromUrl(statusUrl, null));
            String errorCode = Priletra.isError(account);
            if(errorCode != null) {
                Util.log("can not retrieve user status: " + errorCode);
                Util.log("Retrieved user status: " + account);
                return this;
            }
            else {
                Util.log("Retrieved user status: " + account);
                if (account.has("data")) {
                    JSONObject data = account.getJSONObject("data");
                    if (data.has("name")) {
                       // The match is exact and case-sensitive: only the name "guest" marks a
                       // guest, and any other name clears the flag.
                       if (data.getString("name").equals("guest"))
                       {
                           SessionServerParam.setUserIsGuest(true);
                       }else {
                           SessionServerParam.setUserIsGuest(false);
                       }
                    }
                    else {
                        Util.log("user status json does not contains name!");
                    }
                    if (data.has("time")) {
                        // The time is read as a string and parsed as a long, so a non-numeric
                        // value throws and the method returns this. A value of 0 or less leaves
                        // the stored offset unchanged.
                        long semptomCurrentTime = Long.parseLong(data.getString("time"));
                        if (semptomCurrentTime > 0) {
                            Util.log("Middleware Current Time is => " + Priletra.millisecondsToDate(semptomCurrentTime));
                            // The offset is positive when the server clock is ahead. For example,
                            // server 1,000,500 ms and device 1,000,000 ms store 500.
                            long timeDiff =  semptomCurrentTime - System.currentTimeMillis();
                            Util.log("Time Difference Between Middleware To Device System Time is => " + Priletra.millisecondsToTime(timeDiff));
                            SessionServerParam.setTimeDiffBetwLocalToServer(timeDiff);
                        }
                    }
                    else {
                        Util.log("user status json does not contains time!");
                    }

                } else {
                    Util.log("user status json does not contains data!");
                }
            }
        }
        catch(Exception e) {
            Util.log("user status json has some problem " + e);
            return this;
        }
        return null;
    }
    /**
     * Reads "stat" and "msg" from the "gst" method into the shared Account's user status. With a
     * null task it always overwrites the status and returns null. With a task it writes only when
     * the stat value has changed and returns this even on success.
     */
    public UserServerParam loadUserStatus(NetworkTask task) {
        Util.log("Trying to load logged user status");
        try {
            String statusUrl = AppConfig.getMiddlewareUrl() + "?m=gst&" + "sid=" + SessionServerParam.getSessionId();
            JSONObject account = new JSONObject(Net.getStringFromUrl(statusUrl, null));
            String errorCode = Priletra.isError(account);
            if(errorCode != null) {
                Util.log("can not retrieve user status: " + errorCode);
                Util.log("Retrieved user status 1 : " + account);
                return this;
            }
            else {
                Util.log("Retrieved user status 2 : " + account);
                if(account.has("data")) {
                    JSONObject data = account.getJSONObject("data");
                    if(data.has("stat") && data.has("msg")) {
                        int stat = data.getInt("stat");
                        String msg = data.getString("msg");
                        // account is static, so this refers to the shared Account. If none exists
                        // yet, one is created for the status.
                        if(this.account == null) {
                            this.account = new Account();
                        }
                        if(task != null) {
                            if(this.account.getUserStatus().getStatus() != stat) {
                                this.account.setUserStatus(new Account.UserStatus(stat, msg));
                            }
                            return this;
                        }
                        else {
                            this.account.setUserStatus(new Account.UserStatus(stat, msg));
                        }
                    }
                    else {
                        Util.log("User status json does not contains stat or msg or both!");
                    }
                }
                else {
                    Util.log("user status json does not contains data!");
                }
            }
        } catch(Exception e) {
            // Any exception, including network and parse errors, returns this without being
            // logged.
            return this;
        }
        return null;
    }

    /**
     * Intended to be called after a status load to tell the notification component. It is a no-op
     * for instances built without one.
     */
    public void loadUserStatusIsDone(){
        if (this.mwNotification != null){
            this.mwNotification.userStatusIsLoaded();
        }
    }

    /**
     * Needs an existing Account and, on every path past that check, a non-null task, because
     * updateProgress is called on success, on an empty list and in the catch. It returns this in
     * every case.
     */
    public ServerParam loadUserMessage(NetworkTask task) {
        try {
            if(this.account == null) {
                return this;
            }
            String link = "";
            // The preference defaults to 0, meaning no message has been shown yet. Only a positive
            // id is added, so 42 adds "&mid=42".
            int lastShownMessageId = Util.get(this.activity, "LAST_SHOWN_MESSAGE_ID", 0);
            if (lastShownMessageId > 0)
            {
                link = "&mid=" + lastShownMessageId;
                link = "PLEASE_PROVIDE_USER_MESSAGE_LINK" + link;
            } else {
                link = "PLEASE_PROVIDE_USER_MESSAGE_LINK";
            }
            JSONObject userMessageJson = new JSONObject(Net.getStringFromUrl(link, null));
            String errorCode = Priletra.isError(userMessageJson);
            if(errorCode != null) {
                //error
                Util.log("retrieved user message contains some errors: " + errorCode);
                return this;
            }
            if(userMessageJson.has("data")) {
                JSONArray userMessageJsonArray = userMessageJson.getJSONArray("data");
                // With an empty array, progress is published and nothing is parsed.
                if(userMessageJsonArray == null || userMessageJsonArray.length() <= 0) {
                    task.updateProgress(this);
                    return this;
                }
                Map<Integer, Account.UserMessage> userMessages = this.account.getUserMessages();
                if(userMessages == null) {
                    userMessages = new HashMap<>();
                }
                for(int i = 0;i < userMessageJsonArray.length();i++) {
                    JSONObject messageJson = userMessageJsonArray.getJSONObject(i);
                    Account.UserMessage userMessage = new Account.UserMessage();
                    if(messageJson.has("id")) {
                        userMessage.setId(messageJson.getInt("id"));
                    }
                    if(messageJson.has("prior")) {
                        userMessage.setPriority(messageJson.getInt("prior"));
                    }
                    if(messageJson.has("body")) {
                        userMessage.setMessage(messageJson.getString("body"));
                    }
                    // Messages are keyed by priority, so two with the same priority overwrite each
                    // other and the later one in the array wins.
                    userMessages.put(userMessage.getPriority(), userMessage);
                }
            }
            task.updateProgress(this);
        }
        catch(Exception e) {
            task.updateProgress(this);
            Util.log("There was some problem while trying to load user message: " + e.toString());
            return this;
        }
        return this;
    }
    /**
     * Marks the user logged in before any request, so the flag is true even if the "gud" request
     * fails. It rebuilds the shared Account and fills it from the response. Unlike loadUserData it
     * does not set the guest flag.
     */
    public UserServerParam loadUserDataSilkId() {
        setIsLoggedIn(true);
        Util.log("Trying to load User name and image from server");
        // Only these five fields are copied into the new Account. Name, icon, id and status come
        // from the response that follows or from later loads.
        if(account != null) {
            Account newAccount = new Account();
            newAccount.setNumber(account.getNumber());
            newAccount.setTariff(account.getTariff());
            newAccount.setUserPackage(account.getUserPackage());
            newAccount.setUserName(account.getUserName());
            newAccount.setPassword(account.getPassword());
            account = newAccount;
        } else {
            account = new Account();
        }
        try {
            String url = AppConfig.getMiddlewareUrl() + "?m=gud&" + "sid=" + SessionServerParam.getSessionId();
            JSONObject userData = new JSONObject(Net.getStringFromUrl(url, null));
            Util.log("loaded logged user data 1: " + userData);
            String errorCode = Priletra.isError(userData);
            // On a middleware error it returns this before the authorisation data load, leaving
            // the new Account with only the copied fields.
            if(errorCode != null) {
                //error
                return this;
            }
            if(userData.has("data")) {
                JSONObject data = userData.getJSONObject("data");
                // Each field is parsed in its own try, so one bad field is logged and the others
                // are still read.
                if (data.has("name")) {
                    try {
                        String fullName = data.getString("name");
                        Util.log("fullName: " + fullName);
                        account.setFullName(fullName);
                    } catch (Exception e) {
                        Util.log("There was some problem while parsing logged user's username: " + e.toString());
                    }
                }
                else {
                    Util.log("User data json does not contains logged user's username: " + data);
                }

                if (data.has("logo")) {
                    try {
                        account.setIconUrl(data.getString("logo"));
                    } catch (Exception e) {
                        Util.log("There was some problem while parsing logged user's image url: " + e.toString());
                    }
                }
                else {
                    Util.log("User data json does not contains logged user's image url: " + data);
                }
                if (data.has("AccountNumber")) {
                    try {
                        account.setNumber(data.getString("AccountNumber"));
                    } catch (Exception e) {
                        Util.log("There was some problem while parsing logged user's account number: " + e.toString());
                    }
                }
                else {
                    Util.log("User data json does not contains account number: " + data);
                }

                if (data.has("accountid")) {
                    try {
                        account.setId(data.getInt("accountid"));
                    } catch (Exception e) {
                        Util.log("There was some problem while parsing logged user's account number: " + e.toString());
                    }
                }
                else {
                    Util.log("User data json does not contains account number: " + data);
                }
            }
        } catch (Exception e) {e.printStackTrace();}
        // Runs after the outer catch as well, so a failed user-data request still triggers the
        // "guk" request.
        loadLoggedUserAuthorizationData(account);
        return null;
    }

    /**
     * Same flow as loadUserDataSilkId: it marks the user logged in, rebuilds the Account and reads
     * the "gud" response. The difference is that the name also sets the guest flag, true only for
     * exactly "guest".
     */
    public UserServerParam loadUserData() {
        setIsLoggedIn(true);
        Util.log("Trying to load User name and image from server");
        if(account != null) {
            Account newAccount = new Account();
            newAccount.setNumber(account.getNumber());
            newAccount.setTariff(account.getTariff());
            newAccount.setUserPackage(account.getUserPackage());
            newAccount.setUserName(account.getUserName());
            newAccount.setPassword(account.getPassword());
            account = newAccount;
        } else {
            account = new Account();
        }
        try {
            String url = AppConfig.getMiddlewareUrl() + "?m=gud&" + "sid=" + SessionServerParam.getSessionId();
            JSONObject userData = new JSONObject(Net.getStringFromUrl(url, null));
            Util.log("loaded logged user data: " + userData);
            String errorCode = Priletra.isError(userData);
            if(errorCode != null) {
                //error
                return this;
            }
            if(userData.has("data")) {
                JSONObject data = userData.getJSONObject("data");
                if (data.has("name")) {
                    try {
                        String fullName = data.getString("name");
                        if (fullName.equals("guest"))
                        {
                            SessionServerParam.setUserIsGuest(true);
                        } else {
                            SessionServerParam.setUserIsGuest(false);
                        }
                        Util.log("fullName: " + fullName);
                        account.setFullName(fullName);
                    } catch (Exception e) {
                        Util.log("There was some problem while parsing logged user's username: " + e.toString());
                    }
                }
                else {
                    Util.log("User data json does not contains logged user's username: " + data);
                }

                if (data.has("logo")) {
                    try {
                        account.setIconUrl(data.getString("logo"));
                    } catch (Exception e) {
                        Util.log("There was some problem while parsing logged user's image url: " + e.toString());
                    }
                }
                else {
                    Util.log("User data json does not contains logged user's image url: " + data);
                }
                if (data.has("AccountNumber")) {
                    try {
                        account.setNumber(data.getString("AccountNumber"));
                    } catch (Exception e) {
                        Util.log("There was some problem while parsing logged user's account number: " + e.toString());
                    }
                }
                else {
                    Util.log("User data json does not contains account number: " + data);
                }

                if (data.has("accountid")) {
                    try {
                        account.setId(data.getInt("accountid"));
                    } catch (Exception e) {
                        Util.log("There was some problem while parsing logged user's account number: " + e.toString());
                    }
                }
                else {
                    Util.log("User data json does not contains account number: " + data);
                }
            }
        } catch (Exception e) {e.printStackTrace();}
        // Reached after a successful response or a caught exception, but not after a middleware
        // error, which returns above.
        loadLoggedUserAuthorizationData(account);
        return null;
    }

    /**
     * Fills user name, hash and salt from the "guk" method into the given Account. It is skipped
     * entirely when the UI identifies users by account number. The response is not checked for an
     * error code; a missing "data" simply leaves the fields unset.
     */
    private void loadLoggedUserAuthorizationData(Account account) {
        if (UIStructure.isIdentificatorAccountNumber())
        {
            return;
        }
        Util.log("Trying to load logged user authorization data like username , hash and salt");
        if(account == null) {
            account = new Account();
        }
        try {
            JSONObject authData = null;
            String userAuthDataUrl = AppConfig.getMiddlewareUrl() + "?m=guk&" + "sid=" + SessionServerParam.getSessionId();
            JSONObject authorizationData = new JSONObject(Net.getStringFromUrl(userAuthDataUrl, null));
            if(authorizationData.has("data")) {
                // If "data" is not a JSON object the cast throws, the outer catch logs it, and no
                // field is set.
                authData = (JSONObject) authorizationData.get("data");
                if(authData.has("username")) {
                    String userName = authData.getString("username");
                    Util.log("User name: " + userName);
                    account.setUserName(userName);
                    // Same null rule as the callbacks: unless SilkId is disabled, the name is cut
                    // at its first underscore, so "abc_123" is stored as "abc".
                    if(!Boolean.TRUE.equals(AppConfig.getDisableSilkId())) {
                        // with SilkId enabled only the part before "_" is kept as user name
                        if (userName.contains("_"))
                        {
                            userName = userName.substring(0, userName.indexOf("_"));
                            account.setUserName(userName);
                        }
                    }
                }

                if(authData.has("hash")) {
                    account.setHash(authData.getString("hash"));
                }

                if(authData.has("salt")) {
                    account.setSalt(authData.getString("salt"));
                }
            }
        }
        catch(Exception e) {
            Util.log("There was some problem while trying to retrieve logged user authorization data like username , hash and salt");
        }
    }
    /**
     * Requests the debug URL with an empty username parameter and hands the result to
     * AppConfig.isUserDebuggable. Any failure is only logged, and it returns null in every case.
     */
    private String isUserDebuggable() {
        String debugUrl = AppConfig.getDebugUrl();
        if(debugUrl != null) {
            try {
                //now we have our url and now we should make request to the url
                JSONObject jsonDebug = new JSONObject(Net.getStringFromUrl(debugUrl + "?username=", null));
                AppConfig.isUserDebuggable(jsonDebug, "");
            }
            catch(Exception e) {
                Util.log("Some problem while trying to get information about debug permissions: " + e.toString());
            }
        }
        return null;
    }

    public void publishUser() {
    }

    //log out user
    public UserServerParam logOut(NetworkTask task) {
        // Calls the "out" method. On s_no_session it reopens a session and tries again. On success
        // it removes the stored key for the active mode, and with SilkId enabled it also starts a
        // fresh session. The task must be non-null, since it is used on both the retry path and
        // the SilkId path.
        try {
            String logoutUrl = AppConfig.getMiddlewareUrl() + "?m=out&" + "sid=" + SessionServerParam.getSessionId();
            JSONObject stbIdJson = new JSONObject(Net.getStringFromUrl(logoutUrl, null));
            Util.log("logOutJson: " + stbIdJson);
            String errorCode = Priletra.isError(stbIdJson);
            if(errorCode != null) {
                Util.log("There was some error while trying to log out: " + errorCode);
                //check if there are special session errors
                if("s_no_session".equals(errorCode)) {
                    //open new session
                    SessionServerParam params = task.openSessionInBackgroundWithoutChannelsAndUser(new SessionServerParam(this.activity, ServerSignal.OPEN_SESSION));
                    // It gives up only when a session was reopened and the counter is already
                    // above 1. For example, counts 0 and 1 retry, and at 2 with a non-null params
                    // it returns this.
                    if(params != null && this.tryCounter > 1) {
                        return this;
                    }

                    this.tryCounter++;
                    //try to log out user again
                    return logOut(task);
                }
                return this;
            }
            this.tryCounter = 0;
            // A null setting counts as SilkId enabled, as in the callbacks. Clearing the session
            // id before reopening means the log line below shows only the new id.
            if (!Boolean.TRUE.equals(AppConfig.getDisableSilkId()))
            {
                Util.remove(this.activity, "SILK_ID_KEY");

                SessionServerParam.setSessionId(null);
                try
                {
                    SessionServerParam params = task.openSessionInBackgroundWithoutChannelsAndUser(new SessionServerParam(this.activity, ServerSignal.OPEN_SESSION));
                    Util.log("new session successfully opened after logout => " + SessionServerParam.getSessionId() + " " + params);
                }
                catch (Exception e)
                {
                    // A failed reopen is only logged, and the logout still counts as done.
                    Util.log("There was some problem while trying to reopen new session after logout " + e);
                }

            }
            else
            {
                Util.remove(this.activity, "CREDENTIALS_KEY");
            }
            Util.log("User was logged out successfully");
        } catch (Exception e) {
            Util.log("There was some error while trying to log out: " + e.toString());
        }
        // Exceptions are caught above, so null is returned both after a completed logout and after
        // a caught failure.
        return null;
    }

    public UserServerParam logInSavedUserIfItExist(NetworkTask task) {

        // A null setting or Boolean.TRUE selects the native key, and only FALSE selects SilkId.
        // This is the reverse of the null handling in incorrectCredentials and logOut. The load
        // result is not used; callers read the outcome from isLoggedIn() and from published
        // progress.
        if(AppConfig.getDisableSilkId() != null)
        {
            if (!AppConfig.getDisableSilkId())
            {
                Util.log("trying to load saved user silkID");
                loadCredentialsKeySilkId(task,null);
            }
            else {
                Util.log("trying to load saved user Native");
                loadCredentialsKey(task,null);
            }
        }
        else {
            Util.log("trying to load saved user Native (getDisableSilkId is null)");
            loadCredentialsKey(task,null);
        }
        return null;
    }

    /**
     * Reloads user data and then status, in the order the Account replacement requires, and
     * publishes progress. The task must be non-null because publishProgress calls it directly.
     */
    public UserServerParam loadUserDataOnLanguageChange(NetworkTask task) {

        loadUserData();
        loadUserStatus(null);
        publishProgress(this, task);

        return null;
    }

    public void loadUserMessageIsDone() {

    }
}
