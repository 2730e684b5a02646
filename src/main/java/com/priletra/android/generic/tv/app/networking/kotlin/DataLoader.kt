/*
 * Runs the app's start-up data flow on background threads and reports back on the UI thread. With
 * login it signs the user in and passes the outcome to the current authorisation screen. Without
 * login it first fetches watch history and favourites, then starts the channel and VOD catalogue
 * loads in parallel. Each catalogue load bumps a shared counter on the UI thread, and publishData
 * refreshes the fragment MainActivity is showing once enough loads have finished, then resets the
 * counter. History and favourites are cleared and refilled from a JSON user-data response into
 * static collections on the server-param classes.
 */
package com.priletra.android.generic.tv.app.networking.kotlin

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.priletra.android.generic.tv.app.App
import com.priletra.android.generic.tv.app.authorisation.Authorisation
import com.priletra.android.generic.tv.app.authorisation.AuthorisationSilkId
import com.priletra.android.generic.tv.app.helper.FAnalytics
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.home.channels.ChannelFragment
import com.priletra.android.generic.tv.app.home.fav.FavFragment
import com.priletra.android.generic.tv.app.home.home.HomeFragment
import com.priletra.android.generic.tv.app.home.vod.VodFragment
import com.priletra.android.generic.tv.app.networking.dbmanager.QData
import com.priletra.android.generic.tv.app.networking.dbmanager.TMWorks
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QFavorite
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.CategoriesServerParam
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.FavChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.ServerSignal
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam
import com.priletra.android.generic.tv.app.networking.http.UserServerParam
import com.priletra.android.generic.tv.app.networking.http.VodServerParam
import com.priletra.android.tools.Net
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.userdata.UserData
import com.priletra.android.tools.base.userdata.UserDataParam
import com.priletra.android.tools.base.vod.VodPref
import com.priletra.android.tools.config.AppConfig
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DataLoader {

    companion object {

        /**
         * Result of the most recent login attempt, written on the background thread and read in
         * the following uiThread block. If the login call throws, the catch leaves this field
         * unchanged, so it keeps the value from the previous call.
         */
        private var error: UserServerParam.Error? = null

        fun load(login: Boolean = true) {
            if (login) {
                doAsync {
                    Util.log("Start...")
                    try {
                        Util.log("Trying to login...")
                        // Silk-ID login is used when the Silk-ID type is "done" or the QR-auth
                        // flag is true. Comparing with true also treats a null flag as false.
                        // Every other case uses the plain login.
                        if (SessionServerParam.getSilkIdType() == "done" || SessionServerParam.getQrAuthUser() == true) {
                            error = UserServerParam(App.getCurrentActivity(), ServerSignal.LOGIN_USER)
                                .loginSilkId(null)?.error
                        } else {
                            error = UserServerParam(App.getCurrentActivity(), ServerSignal.LOGIN_USER)
                                .login(null)?.error
                        }
                    } catch (e: Exception) {
                        Util.log("Problem, while trying to load data: $e")
                    }

                    uiThread {
                        Util.log("Login done, start main activity and load data")
                        // Config decides which screen gets the result. When Silk-ID is enabled and
                        // a proxy URL is set, AuthorisationSilkId either continues or shows its
                        // credentials error. Otherwise Authorisation.go receives the error, which
                        // is null on success.
                        if (AppConfig.getDisableSilkId() == false &&
                                (!AppConfig.getSILKIDProxyUrl().isNullOrEmpty())) {
                            try {
                                // If the current activity is not of the expected type, the login
                                // result is dropped without any callback.
                                if (App.getCurrentActivity() is AuthorisationSilkId) {
                                    if (error == null) (App.getCurrentActivity() as AuthorisationSilkId).goSilkId()
                                    else (App.getCurrentActivity() as AuthorisationSilkId).incorrectCredentialsSilkId()
                                }
                            } catch (e: Exception) {
                                Util.log("Problem, while trying to publish data: $e")
                            }

                        } else {
                            try {
                                if (App.getCurrentActivity() is Authorisation) {
                                    (App.getCurrentActivity() as Authorisation).go(error)
                                }
                            } catch (e: Exception) {
                                Util.log("Problem, while trying to publish data: $e")
                            }
                        }
                    }
                }
            } else {
                Util.log("loading data...")
                FAnalytics.login()
                Util.log("Send Firebase Analytics => login")

                try {

                    doAsync {

                        // History and favourites are fetched to completion before the catalogue
                        // loads are started, because loadChans and loadAmedia are only called from
                        // the uiThread block that runs after this call.
                        loadHistoryAndFavs(App.getCurrentActivity())

                        uiThread {
                            // Both loads run at the same time on their own background threads.
                            // Each one finishes by incrementing dataLoadIndicator and calling
                            // publishData.
                            loadChans()
                            loadAmedia()
                            Util.log("Data, loaded!")
                        }
                    }
                } catch (e: Exception) {
                    Util.log("Problem, while trying to publish data: $e")
                }
            }
        }

        private fun loadChans() {

            doAsync {
                // May block this background thread for ten seconds, depending on account status.
                suspendThread()

                Util.log("loading chans...")

                // For logged-in accounts with status 0, the selected categories are emptied before
                // the categories are reloaded.
                if (UserServerParam.isLoggedIn() &&
                    UserServerParam.getAccount()?.userStatus?.status == 0) {

                    CategoriesServerParam.getSelectedCategories().clear()

                }

                CategoriesServerParam(App.getCurrentActivity(), ServerSignal.LOAD_CATEGORIES)
                        .load(null)

                ChannelsServerParam(App.getCurrentActivity(), ServerSignal.LOAD_CHANNELS)
                        .load(null)

                Util.log("Chans loaded => ")

                uiThread {
                    Util.log("Chans loaded ui!")

                    // The counter is changed only inside uiThread blocks, so the two loads
                    // finishing close together cannot interleave their increments.
                    dataLoadIndicator++
                    ChannelsServerParam.dataLoaded = true
                    publishData()
                }
            }
        }

        private fun loadAmedia() {

            doAsync {

                suspendThread()

                Util.log("loading amedia...")

                if (MainActivity.isAmediatekaAvailable()) {

                    AmediatekaServerParam(App.getCurrentActivity(), ServerSignal.LOAD_VOD)
                            .load(null)

                }
                VodServerParam(App.getCurrentActivity(), ServerSignal.LOAD_VOD).load(null)

                Util.log("Amedia loaded => ")

                uiThread {
                    Util.log("Amedia loaded ui!")

                    dataLoadIndicator++
                    AmediatekaServerParam.dataLoaded = true
                    publishData()
                }

            }

        }

        /**
         * Example for a status-0 user: channels finish first and the counter becomes 1, so the
         * screen is published and the counter resets to 0. When VOD finishes, the counter becomes
         * 1 again and the screen is published a second time. For other users the first finish
         * gives 1 with no publish, and the second gives 2, which publishes once.
         */
        private fun publishData() {

            var publish = false

            // Users with status 0 publish after one load, everyone once both loads are done
            if ((UserServerParam.isLoggedIn() &&
                    UserServerParam.getAccount()?.userStatus?.status == 0 &&
                    dataLoadIndicator == 1) || dataLoadIndicator == 2) {
                publish = true
            }

            if (publish) {

                // The counter is reset before the activity check, so it returns to 0 even when
                // MainActivity is not in front and nothing gets refreshed.
                dataLoadIndicator = 0

                if (App.getCurrentActivity() is MainActivity) {
                    val frag = Helper.getCurrFrag(App.getCurrentActivity())

                    if (frag is HomeFragment) {
                        frag.bannerRowsFragment.setupData()
                        frag.channelHomeFragment.setupData()
                    } else if (frag is FavFragment) {
                        frag.dataFragment.setupData()
                        // The favourites screen also has its focus requested again after its data
                        // is set up.
                        frag.dataFragment.requestFocus(200)
                    } else if (frag is ChannelFragment) {

                        frag.channelRowsFragment.setupData()

                    } else if (frag is VodFragment) {
                        frag.vodRowsFragment.setupData()
                    }

                    (App.getCurrentActivity() as MainActivity).dataLoaderDialog =
                            Util.clearDialog((App.getCurrentActivity() as MainActivity).dataLoaderDialog)

                }
            }
        }

        /**
         * Number of catalogue loads that have finished since the last publish. It is read and
         * written only on the UI thread.
         */
        private var dataLoadIndicator = 0

        /**
         * Rebuilt on every loadHistoryAndFavs call. Reading it before the first call throws
         * UninitializedPropertyAccessException.
         */
        lateinit var userDataParam: UserDataParam
        fun loadHistoryAndFavs(context: Activity?) {
            // Any exception here is only logged. The collections are then left as far as the
            // method got, for example empty if the request fails after the clears.
            try {
                userDataParam = UserDataParam(sid = SessionServerParam.getSessionId(),
                    hash = UserServerParam.getAccount().hash,
                    salt = UserServerParam.getAccount().salt,
                    username = UserServerParam.getAccount().userName)

                // The clears run before the request, so a failed fetch leaves history and
                // favourites empty rather than stale.
                FavChannelsServerParam.getHistoryInfo().clear()
                FavChannelsServerParam.favoriteIds.clear()
                AmediatekaServerParam.getHistory().clear()
                AmediatekaServerParam.getFavs().clear()

                val json = Gson().toJson(userDataParam)
                // Sends the credentials as a JSON body in a POST request to the user-data endpoint
                // and gets back the raw response text.
                val data = Net.getStringFromUrl("${AppConfig.getUserDataUrl()}api/v1/user_data", json, "POST")
                Util.log("user data: ")
                Util.log(data)

                val userData = Gson().fromJson(data, UserData::class.java);
                Util.log("userData is -> $userData")

                fillHistory(userData)
                fillFavs(userData)
                // In DB manager mode the favourite channels stored there are added
                if (AppConfig.isDBManager() && TMWorks.loadFavorites())
                    // Adds only channel-type entries from the DB manager's favourites to the
                    // channel id list, using their nID.
                    QData.favorites.filter { it.type == QFavorite.TYPE_CHANNEL }.forEach { FavChannelsServerParam.getListOfChanIds().add(it.nID) }
            }catch (e: Exception){
                Util.log("problem in loadHistoryAndFavs => $e")
            }
        }

        @Synchronized
        fun fillHistory(userData: UserData) {
            for (i in userData.history) {
                if ("amedia" == i.content_type) {
                    val pref = VodPref()
                    pref.id = i.cover_id.toInt()
                    if (i.movie != null) {
                        val movie = i.movie!!
                        // Server times are in seconds and are stored in milliseconds, for example
                        // a duration of 5400 becomes 5,400,000.
                        pref.duration = TimeUnit.SECONDS.toMillis(movie.duration)
                        pref.time = TimeUnit.SECONDS.toMillis(movie.current_time)
                        pref.setIsAmediateka(true)
                        pref.setIsSeries(false)
                    } else if (i.seasons != null) {
                        pref.setIsSeries(true)
                        pref.setIsAmediateka(true)
                        // Seasons come from Gson as an untyped map, so numbers arrive as Double
                        // and must be cast before conversion. The "last" entry holds the season,
                        // episode and position to resume from.
                        val seasons = i.seasons as LinkedTreeMap<*, *>
                        val lastPart = seasons["last"] as LinkedTreeMap<*, *>
                        pref.seasonIndex = (lastPart["season_index"] as Double).toInt()
                        pref.seriesIndex = (lastPart["episode_index"] as Double).toInt()
                        pref.duration = TimeUnit.SECONDS.toMillis((lastPart["duration"] as Double).toLong())
                        pref.time = TimeUnit.SECONDS.toMillis((lastPart["current_time"] as Double).toLong())
                        // Every key other than "last" is a season that maps episode keys to their
                        // times. Keys are visited in the map's insertion order.
                        for (season in seasons.keys) {
                            if (season == "last") {
                                continue
                            }
                            val seriesMap = seasons[season] as LinkedTreeMap<*, *>
                            for (series in seriesMap.keys) {
                                val seriesTime = seriesMap[series] as LinkedTreeMap<*, *>
                                // Episode times are stored under a "season,episode" key. For
                                // example, season key 2 and episode key 5 give "2,5".
                                pref.seriesTimesMap[season.toString() + "," + series] = pref.SeriesTimes().apply {
                                        duration = TimeUnit.SECONDS.toMillis((seriesTime["duration"] as Double).toLong())
                                        time = TimeUnit.SECONDS.toMillis((seriesTime["current_time"] as Double).toLong())
                                }
                            }
                        }
                    }
                    // An entry that has neither movie nor seasons is still added, carrying only
                    // its id.
                    FavChannelsServerParam.getHistoryInfo().add(pref)
                }
            }
            Util.log("filled history with server data=> " + FavChannelsServerParam.getHistoryInfo().size)
        }

        @Synchronized
        fun fillFavs(userData: UserData) {
            // Amedia ids go to favoriteIds and channel ids go to the channel list. Any other
            // content type is ignored.
            for (i in userData.favorites) {
                if (i.content_type == "amedia") {
                    FavChannelsServerParam.favoriteIds.add(i.content_id)
                } else if (i.content_type == "channel") {
                    FavChannelsServerParam.getListOfChanIds().add(i.content_id)
                }
            }
            Util.log("Vod favs was filled => " + FavChannelsServerParam.favoriteIds.size)
            Util.log("Channel favs was filled => " + FavChannelsServerParam.getListOfChanIds().size)
        }


        /**
         * Pauses the calling background thread for ten seconds when the logged-in account has
         * status 2, and does nothing when no one is logged in. Both catalogue loads call it on
         * separate threads, so they wait in parallel and the total delay is about ten seconds, not
         * twenty.
         */
        private fun suspendThread() {
            if (!UserServerParam.isLoggedIn()) {
                return
            }
            if (UserServerParam.getAccount()?.userStatus?.status == 2) {

                Util.log("Sleep thread for [${10 * 1000L}] ms before data load")

                Util.suspendThread(10 * 1000L)

                Util.log("Thread sleep ended")
            }
        }
    }
}
