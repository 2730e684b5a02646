/*
 * Carries out the actions a notification can trigger on the app's shared channel data and current
 * activity. These actions empty the channel, category and hidden-channel lists, clear cached EPG
 * maps, reload channels, switch the DBM server, and finish or reboot the activity. Reloading goes
 * over an HTTP NetworkTask, or through TMWorks and QData in DBM mode. The InAppNotification passed
 * in is used only by logOut, to queue a delayed re-display. MWNotification uses
 * clearChannelsAndSchool and goToMainPage for status 2, and loadChannels when entering status 1 or
 * leaving status 1 or 2.
 */
package com.priletra.android.generic.tv.app.inappnotification;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.LongSparseArray;

import com.priletra.android.generic.tv.app.SplashScreen;
import com.priletra.android.generic.tv.app.networking.dbmanager.QData;
import com.priletra.android.generic.tv.app.networking.dbmanager.TMWorks;
import com.priletra.android.generic.tv.app.networking.http.CategoriesServerParam;
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam;
import com.priletra.android.generic.tv.app.networking.http.FavChannelsServerParam;
import com.priletra.android.generic.tv.app.networking.http.LanguageServerParam;
import com.priletra.android.generic.tv.app.networking.http.NetworkTask;
import com.priletra.android.generic.tv.app.networking.http.ServerSignal;
import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.base.Category;
import com.priletra.android.tools.base.Channel;
import com.priletra.android.tools.base.Epg;
import com.priletra.android.tools.config.AppConfig;

import java.util.Collections;
import java.util.List;

class InAppNotificationCommands {


    private InAppNotification inAppNotification;

    InAppNotificationCommands(InAppNotification inAppNotification){
        this.inAppNotification = inAppNotification;
    }

    void clearEpgCash(){
        // Any exception is logged rather than thrown, including the NullPointerException the
        // for-each would raise if getChannels returned null.
        try {
            Util.log("clearing epg cash");
            for (Channel channel : ChannelsServerParam.getChannels()) {
                if(channel == null) {
                    continue;
                }
                // Only the per-channel EPG maps are emptied; the channels themselves stay in the
                // list.
                LongSparseArray<List<Epg>> epgMap = channel.getEpgMap();
                if(epgMap != null) {
                    epgMap.clear();
                }
            }
        } catch (Exception e) {
            Util.log("clearing epg cash failed: " + e.toString());
        }
    }

    void reloadChannels(final Activity context) {
        try {
            // Empties the lists returned by the getters instead of replacing them, then raises the
            // language-changed flags on both the favorites and channel params before the reload
            // starts.
            List<Channel> channels = ChannelsServerParam.getChannels();
            if (channels != null) {
                channels.clear();
            }
            FavChannelsServerParam.setLanguageChanged(true);
            List<Category> categories = CategoriesServerParam.getCategories();
            if (categories != null) {
                categories.clear();
            }
            //clear hidden channels
            List<Channel> hiddenChannels = ChannelsServerParam.getHiddenChannels();
            if(hiddenChannels != null) {
                hiddenChannels.clear();
            }
            ChannelsServerParam.setLanguageChanged(true);
            if (!AppConfig.isDBManager()) {//do not combine these two
                // Outside DBM mode the reload goes through a language request with
                // SET_LANGUAGE_RELOAD_CHANNELS.
                NetworkTask.exec(new LanguageServerParam(context, ServerSignal.SET_LANGUAGE_RELOAD_CHANNELS), true);
            } else {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... nothing) {
                        // Runs off the UI thread: it refreshes the channel list, sorts QData
                        // channels and categories with their comparators, then loads favorites;
                        // the sorts must come after the refresh so they see the new data.
                        TMWorks.refreshChannelList(true);
                        Collections.sort(QData.channels, ChannelsServerParam.getDBMLidComparator());
                        Collections.sort(QData.categories, CategoriesServerParam.getIdComparator());
                        TMWorks.loadFavorites();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        try {
                            // onPostExecute runs on the UI thread, so publishing the refreshed
                            // channels happens there; exceptions are only logged.
                            new ChannelsServerParam(context, ServerSignal.EMPTY).publishChannelItem(null);
                            if (context == null) {
                                return;
                            }
                        } catch (Exception e) {
                            Util.log("There was some error in reloadChannels's onPostExecute: " + e.toString());
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            Util.log("There was problem, while trying to reload channels: " + e.toString());
        }
    }

    /**
     * @param ip mediaPlayerIp
     */
    void changeDBMServer(String ip){
        TMWorks.switchCurrentServerAndCloseTM(ip);
    }

    /**
     * parses command value to get content id and timestamp and logs them.
     * @param commandValue in format {fileId:timestamp}
     */
    void switchContent(final Activity context, String commandValue, boolean displayMessage) {
        if(Util.isEmptyOrNull(commandValue)){
            return;
        }
        Util.log("commandValue: " + commandValue);
        // Example: "42:1500 x" splits into "42" and "1500 x"; contentId becomes 42, and "1500"
        // goes to Priletra.stringToTime. Parts after a second colon are ignored, and a non-numeric
        // id makes Integer.valueOf throw NumberFormatException to the caller.
        String[] params = commandValue.split(":");
        int contentId = Integer.valueOf(params[0]);
        // Stays 0 when the value has no colon.
        long contentTimeCode = 0;
        if(params.length > 1){
            String timeCode = params[1].split(" ")[0]; //to remove the postfix after the space
            contentTimeCode = Priletra.stringToTime(timeCode);
        }
        Util.log("id:" + contentId + " , " + contentTimeCode);
    }


    /**
     * @param restartApp true if the current message needs to be rescheduled for another activity
     */
    void logOut(Activity context, boolean restartApp) {
        if (restartApp) {
            // The re-display is queued before the null check, so it still happens when context is
            // null.
            inAppNotification.rescheduleMessageForOtherActivity();
        }
        if (context == null) {
            return;
        }
        // Only DBM mode finishes the activity; in other modes, apart from the optional reschedule,
        // the call does nothing.
        if (AppConfig.isDBManager()) {
            context.finish();
        }
    }

    void rebootApp(Activity context) {
        // SplashScreen is passed to Util.rebootApp as the activity class.
        Util.rebootApp(context, SplashScreen.class);
    }

    void clearChannelsAndSchool() {
        // Does the same clearing as loadChannels but sets no flags and starts no reload, leaving
        // the lists empty.
        List<Channel> channels = ChannelsServerParam.getChannels();
        if (channels != null) {
            channels.clear();
        }

        List<Category> categories = CategoriesServerParam.getCategories();
        if (categories != null) {
            categories.clear();
        }

        //clear hidden channels
        List<Channel> hiddenChannels = ChannelsServerParam.getHiddenChannels();
        if(hiddenChannels != null) {
            hiddenChannels.clear();
        }
    }

    void goToMainPage(Activity context) {
        // No-op when there is no current activity.
        if (context == null) {
            return;
        }
        context.finish();
    }

    void loadChannels(Activity context) {
        List<Channel> channels = ChannelsServerParam.getChannels();
        if (channels != null) {
            channels.clear();
        }
        FavChannelsServerParam.setLanguageChanged(true);
        List<Category> categories = CategoriesServerParam.getCategories();
        if (categories != null) {
            categories.clear();
        }
        //clear hidden channels
        List<Channel> hiddenChannels = ChannelsServerParam.getHiddenChannels();
        if(hiddenChannels != null) {
            hiddenChannels.clear();
        }
        ChannelsServerParam.setLanguageChanged(true);
        // Unlike reloadChannels, this always uses the HTTP RELOAD_DATA request, whatever the DBM
        // setting.
        NetworkTask.exec(new ChannelsServerParam(context, ServerSignal.RELOAD_DATA), true);
    }
}
