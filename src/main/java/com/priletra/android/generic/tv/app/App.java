/*
 * Application subclass that uses its own lifecycle callbacks to keep the resumed activity in a
 * static field, so code without a context can reach it. On low-memory and every trim-memory
 * callback it drops cached EPG data, VOD posters for both VOD lists and cached banners, calling
 * System.gc after each step. It also offers a static helper that reads the stored channel layout
 * choice.
 */
package com.priletra.android.generic.tv.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.priletra.android.generic.tv.app.home.channels.tv.TV;
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam;
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam;
import com.priletra.android.generic.tv.app.networking.http.VodServerParam;
import com.priletra.android.tools.Util;

public class App extends Application implements Application.ActivityLifecycleCallbacks {
    // Activity that is currently in the resumed state, null otherwise
    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering itself is what makes onActivityResumed and onActivityPaused fire; without
        // this call currentActivity would stay null.
        registerActivityLifecycleCallbacks(this);
    }

    public static boolean isChannelsLayoutList(Activity activity) {
        // Falls back to the defaultChannelLayout integer resource when nothing is stored; only the
        // value 1 returns true, and any other value means a non-list layout.
        return Util.get(activity, "channelLayoutPrefKey", Util.getIntFromRes(activity, R.integer.defaultChannelLayout)) == 1;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Any activity that pauses clears the field, so it stays null until the next activity
        // resumes and sets it again.
        currentActivity = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Util.log("Memory => onLowMemory");
        clearRam();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Util.log("Memory => onTrimMemory: " + level);
        // Any trim level, even a mild one, runs the full clear.
        clearRam();
    }

    private void clearRam() {
        Util.log("Clearing epg cash");
        // The current channel of a resumed TV activity is passed to clearCachedEpg; with no
        // resumed activity, or one that is not TV, null is passed.
        ChannelsServerParam.clearCachedEpg(getCurrentActivity() instanceof TV ? ((TV) getCurrentActivity()).getCurChan() : null);
        System.gc();
        Util.log("Epg caches are cleared!");

        Util.log("Clearing vod cached images...");
        VodServerParam.clearCachedVodPosters(AmediatekaServerParam.getVodList());
        System.gc();
        // Both the Amediateka and the regular VOD lists have their posters cleared, one after the
        // other.
        VodServerParam.clearCachedVodPosters(VodServerParam.getVodList());
        System.gc();
        Util.log("Vod cache images where cleared!");

        Util.log("Clearing cached banners...");
        AmediatekaServerParam.clearCachedBanners();
        System.gc();
        Util.log("Cached banners where cleared!");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
