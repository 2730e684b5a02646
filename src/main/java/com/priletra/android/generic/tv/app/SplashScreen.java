/*
 * Launch activity that applies language, density and status-bar settings, then waits for a network
 * before running a background startup sequence. While there is no network it polls once a second,
 * posting itself as the Runnable to a Handler; onResume starts this polling and
 * resetNoNetworkState or onDestroy stops it. The sequence loads the config, checks device date,
 * server response, connectivity and app updates, may connect to the DB manager, then opens a
 * session, sets the language, logs in a saved user and loads user statuses. The integer it returns
 * is handled on the UI thread, either starting WelcomeScreen or MainActivity or showing one
 * message in a single shared error TextView.
 */
package com.priletra.android.generic.tv.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.priletra.android.generic.tv.app.helper.FAnalytics;
import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.generic.tv.app.networking.dbmanager.QData;
import com.priletra.android.generic.tv.app.networking.dbmanager.TMWorks;
import com.priletra.android.generic.tv.app.networking.http.ConfigServerParam;
import com.priletra.android.generic.tv.app.networking.http.LanguageServerParam;
import com.priletra.android.generic.tv.app.networking.http.ServerSignal;
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam;
import com.priletra.android.generic.tv.app.networking.http.UserServerParam;
import com.priletra.android.tools.RUM;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.config.AppConfig;

import java.util.concurrent.TimeUnit;

public class SplashScreen extends Activity implements Runnable {
    /**
     * One TextView is shared by every error helper; each one overwrites its text and visibility,
     * so the last call decides what is shown.
     */
    private TextView error;
    /**
     * Non-null only while polling for a network; clearHandler sets it back to null.
     */
    private Handler networkConnectionHandler;

    /**
     * Reads only the system connectivity state and sends no request; it gives false when the
     * service is missing, there is no active network, or that network is not connected.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isInternetAvailable = false;
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                if (ni.isConnected()) {
                    isInternetAvailable = true;
                }
            }
        }
        return isInternetAvailable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logVersions();

        final boolean isTvDevice = Util.isTV(this);
        Util.log("LEANBACK_LAUNCHER: " + isTvDevice);
        Util.logDeviceInfo(this);
        Util.disableLogs(true);

        super.onCreate(savedInstanceState);

        // The language is read from "APP_LANGUAGE", with the defaultLanguage resource as the
        // fallback; language and density are both applied before setContentView inflates the
        // layout.
        final String lang = Util.get(this, "APP_LANGUAGE", Util.getStrFromRes(this, R.string.defaultLanguage));
        Util.initLang(this, lang);

        Util.disableDensityOverride(isTvDevice);
        Util.setDensity(this);
        // The status bar is hidden only on devices that are not TVs.
        if (!isTvDevice) {
            Util.log("Hiding status bar");
            Util.hideStatusBar(this);
        }
        setContentView(R.layout.splash_screen_activity);

        // findViewById returns null when the id is not in the layout, and every error helper
        // checks for that null before using the view.
        error = findViewById(com.priletra.android.silk.tv.go.R.id.error);
        FAnalytics.Companion.startingApp();
        Util.log("Send Firebase Analytics => startingApp");
    }

    private void logVersions() {
        Util.log("TV APP: " + Util.getStrFromRes(this, R.string.applicationName));
        Util.log("Apk Mode: " + (BuildConfig.DEBUG ? "Debug" : "Release"));
        Util.log("App version name: " + Util.getAppVersionName(this));
        Util.log("App version code: " + Util.getAppVersionCode(this));
        Util.log("App version data: " + Util.getStrFromRes(this, R.string.APPVersionName));
        Util.log("Tools lib version data: " + Util.getStrFromRes(this, R.string.PriletraAndroidToolsLibVersionName));
        Util.log("Client lib version data: " + Util.getStrFromRes(this, R.string.PriletraAndroidClientLibVersionName));
    }

    @Override
    protected void onResume() {
        // onResume runs each time the activity comes back to the foreground, so the whole startup
        // sequence runs again on each resume while a network is connected.
        super.onResume();

        // Without a network, the startup sequence is not run; a message is shown and run() checks
        // again every second.
        if (!Util.isNetworkConnected(this)) {
            noNetworkConnection();
        } else {
            resetNoNetworkState();
            startApp();
        }
    }

    private void noNetworkConnection() {
        // initNetworkHandler clears any earlier handler first, so repeated resumes without a
        // network do not stack polling callbacks.
        initNetworkHandler();

        error(true, getString(R.string.errorNoInternet));
    }

    private void resetNoNetworkState() {
        clearHandler();

        error(false, null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the error view is hidden on pause; polling keeps going, so run() can still call
        // startApp while the activity is paused.
        error(false, null);
    }

    private void startApp() {
        // Result codes: -1 config not loaded, 0 no user configured, 1 user configured, 2 network
        // without internet, 3 app update being installed, 4 server no response, 5 wrong device
        // date, 6 skip user. The checks run
        // in this order, so the first one that fails decides the result.
        new AsyncTask<Void, Void, Integer>() {
            // Set only when the sequence reaches the session step; results -1, 2, 3, 4, 5 and 6
            // leave it null, and onPostExecute uses it only for results 0 and 1.
            private SessionServerParam sessionResult;

            @Override
            protected Integer doInBackground(Void... params) {
                // Load App Config
                new ConfigServerParam(SplashScreen.this, ServerSignal.LOAD_CONFIG).load();
                // Show error and block the app if config was not loaded
                if (!ConfigServerParam.isLoaded()) {
                    return -1;
                }

                // Show error and block the app if the device date is incorrect
                if (ConfigServerParam.isIncDeviceDate()) {
                    return 5;
                }
                // Because the date is checked first, a wrong date together with no server response
                // gives 5, not 4.
                if (ConfigServerParam.isServerNoResponse()) {
                    return 4;
                }

                // Show error screen if network is connected but there is no internet connection
                if (!isInternetAvailable()) {
                    return 2;
                }

                // An app update, when there is one, is downloaded and offered for install first
                if (!RUM.isChecked() && RUM.check(SplashScreen.this)) {
                    return 3;
                }

                // In DB manager mode, connect to it and log in its first profile
                if (AppConfig.isDBManager()) {
                    // The DB manager code gets this activity through a static field before
                    // initialize is called.
                    TMWorks.splashScreen = SplashScreen.this;
                    TMWorks.initialize();
                    TMWorks.generalOptions.isOTTEnabled = AppConfig.isOtt();
                    // If the connection fails or no profiles exist, no login is made, and the
                    // sequence continues with no result code showing it.
                    if (TMWorks.startTMConnection() && !QData.profiles.isEmpty())
                        TMWorks.doTMLogin(QData.profiles.get(0));
                }

                // Skip-user is checked after the DB manager step but before any session work, so
                // result 6 reaches MainActivity without a session being opened or an update
                // scheduled.
                final boolean skipUser = SessionServerParam.getSkipUser();
                if (skipUser) {
                    return 6;
                }

                // Open Session
                sessionResult = new SessionServerParam(SplashScreen.this, ServerSignal.OPEN_SESSION);
                sessionResult.open(null);

                // Set Language
                new LanguageServerParam(SplashScreen.this, ServerSignal.SET_LANGUAGE_RELOAD_CHANNELS).set();

                // Log in saved user
                new UserServerParam(SplashScreen.this, ServerSignal.LOGIN_SAVED_USER).logInSavedUserIfItExist(null);

                // Load user statuses after we open session and get credentials/token
                new UserServerParam(SplashScreen.this, ServerSignal.LOAD_CONFIG).loadSilkUserStatus(null);

                // Only Boolean.FALSE selects SILK_ID_KEY; a getDisableSilkId result of true or
                // null falls back to CREDENTIALS_KEY, because Boolean.FALSE.equals(null) is false.
                boolean isUserConfigured;
                // Check USER configuration
                if (Boolean.FALSE.equals(AppConfig.getDisableSilkId())) {
                    // Silk ID
                    isUserConfigured = !Util.isEmptyOrNull(Util.get(SplashScreen.this, "SILK_ID_KEY", null));
                } else {
                    // Credentials
                    isUserConfigured = !Util.isEmptyOrNull(Util.get(SplashScreen.this, "CREDENTIALS_KEY", null));
                }


                // An empty stored value counts as unconfigured, the same as a missing one.
                if (isUserConfigured) {
                    return 1;
                }
                // User is not configured
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // Every error state is hidden first; since all of them share one TextView, a
                // branch below can then make it visible again with its own text.
                errorCfg(false);
                errorCfgIncDate(false);
                errorServerNoResponse(false);
                error(false, null);

                // For both 0 and 1, the session update is scheduled before the next activity
                // starts.
                if (result == 0) {
                    sessionResult.scheduleUpdate();
                    startActivity(new Intent(SplashScreen.this, WelcomeScreen.class));
                }

                if (result == 1) {
                    sessionResult.scheduleUpdate();
                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                } else if (result == -1) {
                    // A config failure shows fixed English text rather than a string resource.
                    errorCfg(true);
                }

                if (result == 2) {
                    errorCfg(false);
                    // For result 2, error(false, "") only hides the view, and the Wi-Fi message
                    // then replaces its text.
                    error(false, "");
                    errorWIFIwithNoInternet(true);
                    Util.log("result is " + result);
                }

                if (result == 4) {
                    Util.log("result is " + result);
                    errorServerNoResponse(true);
                }

                if (result == 5) {
                    Util.log("result is " + result);
                    errorCfgIncDate(true);
                }

                if (result == 6) {
                    // Result 6 opens MainActivity without scheduleUpdate, because sessionResult
                    // was never created on that path.
                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                }
            }
        }.execute();
    }

    /**
     * When show is true the text becomes err, and a null or empty err ends as an empty line; in
     * debug mode the eth0 MAC address is added on a new line. Any exception from the view or the
     * MAC lookup is caught and logged, so the splash screen keeps running.
     */
    private void error(boolean show, String err) {
        if (error == null) {
            return;
        }
        try {
            if (show) {
                if (Util.isEmptyOrNull(err)) {
                    error.setText("");
                }
                error.setText(err);
                if (AppConfig.isDebugMode()) {
                    String flagVisible = error.getText().toString() + "\n"
                            + "Mac: " + Util.getMacAddress("eth0") + " (is only shown in debug mode)";
                    error.setText(flagVisible);
                }
                error.setVisibility(View.VISIBLE);
            } else {
                error.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Util.log("Problem while trying to show error on splash screen");
        }
    }

    /**
     * The helpers below share this pattern: return at once if the view is missing, and otherwise
     * either set a message and show the view or just hide it.
     */
    private void errorWIFIwithNoInternet(boolean show) {
        if (error == null) {
            return;
        }
        if (show) {
            String errorWIFIwithNoInternetString = getString(R.string.errorWIFIwithNoInternet);

            error.setText(errorWIFIwithNoInternetString);
            error.setVisibility(View.VISIBLE);
        } else {
            error.setVisibility(View.GONE);
        }
    }

    private void errorServerNoResponse(boolean show) {
        if (error == null) {
            return;
        }
        if (show) {
            String noStreamString = getString(R.string.errorServerNoResponse);
            error.setText(noStreamString);
            error.setVisibility(View.VISIBLE);
        } else {
            error.setVisibility(View.GONE);
        }
    }

    private void errorCfgIncDate(boolean show) {
        if (error == null) {
            return;
        }
        if (show) {
            String networkNoInternetString = getString(R.string.errorWrongDate);

            error.setText(networkNoInternetString);
            error.setVisibility(View.VISIBLE);
        } else {
            error.setVisibility(View.GONE);
        }
    }

    private void errorCfg(boolean show) {
        if (error == null) {
            return;
        }

        if (show) {
            error.setText("There is some server error (config can not be loaded),\n" +
                    "please contact to your provider ...");
            error.setVisibility(View.VISIBLE);
        } else {
            error.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from the handler, not from a thread; it reposts itself every second until a network
     * shows up, then stops polling and starts the app. For example, if a network appears after 3.5
     * s, the run at about 4 s starts the app.
     */
    @Override
    public void run() {
        if (!Util.isNetworkConnected(this)) {
            // Check after 1 second if network connection appeared
            networkConnectionHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
        } else {
            resetNoNetworkState();
            startApp();
        }
    }

    private void initNetworkHandler() {
        clearHandler();

        networkConnectionHandler = new Handler();
        // The first check comes one second later, not at once, since onResume has just found no
        // network.
        networkConnectionHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
    }

    private void clearHandler() {
        if (networkConnectionHandler == null) {
            return;
        }

        // removeCallbacks drops pending posts of this Runnable and removeMessages(0) drops any
        // queued messages with what 0; setting the field to null makes the next initNetworkHandler
        // create a new Handler.
        networkConnectionHandler.removeCallbacks(this);
        networkConnectionHandler.removeMessages(0);
        networkConnectionHandler = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stopping the polling here keeps run() from calling startApp after destruction; an
        // AsyncTask that is already running is not cancelled.
        clearHandler();
    }
}
