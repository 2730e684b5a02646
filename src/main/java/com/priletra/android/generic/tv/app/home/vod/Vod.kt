/*
 * Decides whether a video-on-demand item may play, builds the player launch intent, and keeps
 * favourites and watch history in step with a user-data server. A boolean flag on most calls picks
 * between the Amediateka and the regular VOD server-param stores, so one set of helpers serves
 * both catalogues. Local lists are edited first and the change is then sent by a background HTTP
 * call. When the server answers 200, its UserData replaces the local history and favourites
 * through updateHistoryAndFavData. That method then re-marks catalogue items and channels and
 * refreshes whichever home, VOD or favourites fragment is showing.
 */
package com.priletra.android.generic.tv.app.home.vod

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.Presenter
import com.google.gson.Gson
import com.priletra.android.generic.tv.app.App
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.home.fav.FavFragment
import com.priletra.android.generic.tv.app.home.home.HomeFragment
import com.priletra.android.generic.tv.app.home.vod.player.PlayerActivity
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.FavChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.ServerParam
import com.priletra.android.generic.tv.app.networking.http.ServerSignal
import com.priletra.android.generic.tv.app.networking.http.UserServerParam
import com.priletra.android.generic.tv.app.networking.http.VodServerParam
import com.priletra.android.generic.tv.app.networking.kotlin.DataLoader
import com.priletra.android.tools.Net
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Channel
import com.priletra.android.tools.base.userdata.HistoryParam
import com.priletra.android.tools.base.userdata.UserData
import com.priletra.android.tools.base.vod.VodCategory
import com.priletra.android.tools.base.vod.VodPref
import com.priletra.android.tools.config.AppConfig
import java.util.Collections
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.doAsync

/**
 * Holds nothing but a companion object, so every member is called statically and all shared state
 * lives in the server-param classes it touches.
 */
class Vod {

    companion object {
        /**
         * Only this status counts as success. Any other code, or a null connection, leaves local
         * history and favourites untouched.
         */
        private const val UPDATE_DATA_RESPONSE_CODE = 200

        /**
         * Returns true when it has shown a blocking dialog and the caller must stop, and false
         * when playback may go ahead. The checks run in order: login, then TV-only, then
         * activation, so at most one dialog appears. Any exception in the content lookup is logged
         * and yields false, so the caller proceeds.
         */
        fun cantPlay(activity: Activity, category: VodCategory): Boolean {
            if (!UserServerParam.isLoggedIn()) {
                showAuthorisation(activity)
                return true
            }
            try {
                // For a series without its own content, the episode is taken from the saved season
                // and series indexes. For example, seasonIndex 1 and seriesIndex 3 read
                // children[1].children[3]. Without a saved pref it takes the first episode of the
                // first season. An out-of-range index throws and ends in the catch below.
                var vodContent = category.vodContent
                if (vodContent == null) {
                    vodContent = if (category.vodPref != null && category.isCategory) {
                        category.children[category.vodPref.seasonIndex].children[category.vodPref.seriesIndex].vodContent
                    } else {
                        category.children[0].children[0].vodContent
                    }
                }
                // If no content can be resolved, no gate applies and playback is allowed.
                if (vodContent == null) {
                    return false
                }
                // The TV-only check comes before the canPlay check, so a TV-only item never shows
                // the activation dialog.
                if (vodContent.isOnlyTV) {
                    showOnlyTvWithAction(activity)
                    return true
                }
                if (!vodContent.canPlay()) {
                    showActivation(activity, category)
                    return true
                }
            } catch (e: Exception) {
                Util.log("Problem in cantPlay: $e")
            }

            return false
        }

        /**
         * Every dialog here inflates the same vod_dialog_kotlin layout and only varies its
         * message, action label and click handler. This one's action dismisses the dialog before
         * opening the authorisation screen.
         */
        private fun showAuthorisation(activity: Activity) {
            val dialog: Dialog = Util.create(activity, false, true, true, R.layout.vod_dialog_kotlin)
            val infoView = dialog.findViewById<TextView>(R.id.info)
            infoView.text = Util.getStrFromRes(activity, R.string.authMsg)
            Helper.setFont(activity, dialog.findViewById(R.id.info), FontName.NBAKADEMIEGEO_BOLD)
            Helper.setFont(activity, dialog.findViewById(R.id.actionText), FontName.NBAKADEMIEGEO_BOLD)
            dialog.findViewById<LinearLayout>(R.id.action).setOnClickListener {
                dialog.dismiss()
                MainActivity.toAuthorisationScreen(activity)
            }
            dialog.show()
        }

        /**
         * Shows the TV-only message with the action row hidden, so the user can only close the
         * dialog.
         */
        private fun showOnlyTv(activity: Activity) {
            val dialog: Dialog = Util.create(activity, false, true, true, R.layout.vod_dialog_kotlin)
            val infoView = dialog.findViewById<TextView>(R.id.info)
            infoView.text = Util.getStrFromRes(activity, R.string.onlyTvMsg)
            Helper.setFont(activity, dialog.findViewById(R.id.info), FontName.NBAKADEMIEGEO_BOLD)
            Util.hide(dialog.findViewById(R.id.action))
            dialog.show()
        }

        /**
         * The action is labelled close. On MainActivity it also opens menu item 2, while on any
         * other activity it only dismisses.
         */
        private fun showOnlyTvWithAction(activity: Activity) {
            val dialog: Dialog = Util.create(activity, false, true, true, R.layout.vod_dialog_kotlin)
            val infoView = dialog.findViewById<TextView>(R.id.info)
            infoView.text = Util.getStrFromRes(activity, R.string.onlyTvMsg)
            val actionTextView = dialog.findViewById<TextView>(R.id.actionText)
            actionTextView.text = Util.getStrFromRes(activity, R.string.close)
            Helper.setFont(activity, dialog.findViewById(R.id.info), FontName.NBAKADEMIEGEO_BOLD)
            Helper.setFont(activity, dialog.findViewById(R.id.actionText), FontName.NBAKADEMIEGEO_BOLD)
            dialog.findViewById<LinearLayout>(R.id.action).setOnClickListener {
                dialog.dismiss()
                if (activity is MainActivity) {
                    activity.openMenuItem(2)
                }
            }
            dialog.show()
        }

        /**
         * The message depends on which catalogue the category belongs to. The action opens content
         * fragment 0, but only when the host is MainActivity.
         */
        private fun showActivation(activity: Activity, category: VodCategory) {
            val dialog: Dialog = Util.create(activity, false, true, true, R.layout.vod_dialog_kotlin)
            val infoView = dialog.findViewById<TextView>(R.id.info)
            infoView.text = Util.getStrFromRes(activity, if (category.isAmediateka) R.string.amediatekaMsg else R.string.videotekaMsg)
            val actionTextView = dialog.findViewById<TextView>(R.id.actionText)
            actionTextView.text = Util.getStrFromRes(activity, R.string.activate)
            Helper.setFont(activity, dialog.findViewById(R.id.info), FontName.NBAKADEMIEGEO_BOLD)
            Helper.setFont(activity, dialog.findViewById(R.id.actionText), FontName.NBAKADEMIEGEO_BOLD)
            dialog.findViewById<LinearLayout>(R.id.action).setOnClickListener {
                dialog.dismiss()
                if (activity is MainActivity) {
                    activity.changeContentFragment(0, true)
                }
            }
            dialog.show()
        }

        /**
         * The flag picks the store: true reads Amediateka, anything else reads the regular VOD
         * catalogue. The getters and finders below follow the same pattern.
         */
        fun getVodList(amediateka: Boolean): List<VodCategory> {
            return when (amediateka) {
                true -> AmediatekaServerParam.getVodList()
                else -> VodServerParam.getVodList()
            }
        }

        /**
         * Returns the store's own mutable list, so saveHistory and updateHistoryAndFavData change
         * it in place for every reader.
         */
        fun getHistory(amediateka: Boolean): MutableList<VodCategory> {
            return when (amediateka) {
                true -> AmediatekaServerParam.getHistory()
                else -> VodServerParam.getHistory()
            }
        }

        fun getFavs(amediateka: Boolean): MutableList<VodCategory> {
            return when (amediateka) {
                true -> AmediatekaServerParam.getFavs()
                else -> VodServerParam.getFavs()
            }
        }

        /**
         * Creates a request object for the chosen catalogue. The view holder may be null.
         */
        fun getVodServerParam(activity: Activity, vodCategory: VodCategory,
                              itemViewHolder: Presenter.ViewHolder?, amediateka: Boolean): ServerParam {
            return when (amediateka) {
                true -> AmediatekaServerParam(activity, vodCategory, itemViewHolder)
                else -> VodServerParam(activity, vodCategory, itemViewHolder)
            }
        }

        fun getVodServerParamContent(activity: Activity, vodCategory: VodCategory,
                                     itemViewHolder: Presenter.ViewHolder?, amediateka: Boolean): ServerParam {
            // In DB manager mode the details come from it, for either catalogue
            if (AppConfig.isDBManager()) return VodServerParam(activity, ServerSignal.EXPAND_VOD_INFO, vodCategory, null, itemViewHolder)
            // Outside DB manager mode, each catalogue loads the content with the LOAD_VOD_CONTENT
            // signal and no extra argument.
            return when (amediateka) {
                true -> AmediatekaServerParam(activity, ServerSignal.LOAD_VOD_CONTENT, vodCategory, null, itemViewHolder)
                else -> VodServerParam(activity, ServerSignal.LOAD_VOD_CONTENT, vodCategory, null, itemViewHolder)
            }
        }

        /**
         * A null activity does nothing. The gate runs before the intent is built, and a null
         * intent means the lookup already showed a toast.
         */
        fun startPlayer(activity: Activity?, vodCategory: VodCategory, amediateka: Boolean) {
            activity?.let {
                if (cantPlay(it, vodCategory)) {
                    return
                }
                generateIntentWithIndexes(it, vodCategory, amediateka)?.let { intent ->
                    it.startActivity(intent)
                }
            }
        }

        /**
         * Builds "parentIndex,childIndex" from the parent's position in the catalogue list and the
         * child's position under it. For example, a parent at 4 and a child at 2 give "4,2". If no
         * child id matches, item stays 0 and the intent points at the first child. The matching
         * catalogue child first receives the caller's pref, content and children, so a player that
         * resolves the entry by these indexes sees the caller's data.
         */
        private fun generateIntentWithIndexes(activity: Activity, vodCategory: VodCategory, amediateka: Boolean): Intent? {
            val audioItemParent = findTopVodCategoryById(vodCategory.parentId, amediateka)
            var indexes = ""
            var indexes2 = ""
            if (audioItemParent != null) {
                // indexOf compares with equals. A parent missing from getVodList gives "-1".
                indexes = getVodList(amediateka).indexOf(audioItemParent).toString()
                val children = audioItemParent.children
                if (children != null) {
                    var item = 0
                    for (i in children.indices) {
                        if (children[i].id == vodCategory.id) {
                            item = i
                            // Only non-null or non-empty values are copied, so the catalogue entry
                            // keeps its own data where the caller has none.
                            if (vodCategory.vodPref != null) {
                                children[i].vodPref = vodCategory.vodPref
                            }
                            if (vodCategory.vodContent != null) {
                                children[i].vodContent = vodCategory.vodContent
                            }
                            if (vodCategory.children != null && vodCategory.children.isNotEmpty()) {
                                children[i].children = vodCategory.children
                            }
                            break
                        }
                    }
                    val playerIntent = Intent(activity, PlayerActivity::class.java)
                    playerIntent.putExtra("VOD_cat_DATA_string_indexes", indexes + "," + item)
                    playerIntent.putExtra("KEY_IS_AMEDIATEKA", vodCategory.isAmediateka)
                    // Series carry "season,series" from the saved pref, for example seasonIndex 2
                    // and seriesIndex 5 give "2,5", and "0,0" without a pref. For a film the extra
                    // is an empty string.
                    if (vodCategory.isCategory) {
                        if (vodCategory.vodPref != null) {
                            indexes2 = vodCategory.vodPref.seasonIndex.toString() + "," + vodCategory.vodPref.seriesIndex.toString()
                        } else {
                            indexes2 = "0,0"
                        }
                        playerIntent.putExtra("KEY_STRING_INDEXES_SEASON_SERIES", indexes2)
                    }
                    playerIntent.putExtra("KEY_STRING_INDEXES_SEASON_SERIES", indexes2)
                    // One-shot override: start playback at the given indexes and time instead of the saved ones
                    if (vodCategory.overrideIndexesAndStarTime) {
                        // The flag is cleared first, so the override applies to this launch only.
                        vodCategory.overrideIndexesAndStarTime = false
                        playerIntent.putExtra("KEY_STRING_INDEXES_SEASON_SERIES", vodCategory.overriddenIndexes)
                        // A fresh VodPref replaces the caller's pref. A series stores the start
                        // time in seriesTimesMap under the overridden indexes string, and a film
                        // stores it in the plain time field.
                        vodCategory.vodPref = VodPref()
                        if (vodCategory.isCategory) {
                            vodCategory.vodPref.seriesTimesMap.clear()
                            val seriesTimes = vodCategory.vodPref.SeriesTimes()
                            seriesTimes.time = vodCategory.overriddenStarTime
                            seriesTimes.indexes = vodCategory.overriddenIndexes
                            vodCategory.vodPref.seriesTimesMap[vodCategory.overriddenIndexes] = seriesTimes
                        } else {
                            vodCategory.vodPref.time = vodCategory.overriddenStarTime
                        }
                    }
                    return playerIntent
                }
                // Reached when the parent exists but has no children list. The user sees a toast,
                // and the log keeps the catalogue flag.
                val msg = "Can not find children [$children]"
                Util.toast(activity, "Can not find movie to watch")
                Util.log("$msg   isAmediateka[$amediateka]", Util.LogType.ERROR)
                return null
            } else {
                // No top-level category has this parent id, so nothing can be launched.
                val msg = "Can not find vod with parent id ${vodCategory.parentId}"
                Util.toast(activity, "Can not find movie to watch")
                Util.log("$msg   isAmediateka[$amediateka]", Util.LogType.ERROR)
                return null
            }
        }

        /**
         * Looks up the top-level category whose id is given, in the catalogue chosen by the flag.
         * generateIntentWithIndexes uses it with a child's parentId.
         */
        private fun findTopVodCategoryById(id: Int, amediateka: Boolean): VodCategory? {
            return when (amediateka) {
                true -> AmediatekaServerParam.findTopVodCategoryById(id)
                else -> VodServerParam.findTopVodCategoryById(id)
            }
        }

        fun findTopVodCategoryByContentId(id: Int, amediateka: Boolean): VodCategory? {
            return when (amediateka) {
                true -> AmediatekaServerParam.findTopVodCategoryByContentId(id)
                else -> VodServerParam.findTopVodCategoryByContentId(id)
            }
        }

        fun findTopVodCategoryByChildId(id: Int, amediateka: Boolean): VodCategory? {
            return when (amediateka) {
                true -> AmediatekaServerParam.findTopVodCategoryByChildId(id)
                else -> VodServerParam.findTopVodCategoryByChildId(id)
            }
        }

        fun findTopVodCategoryByImageId(id: Int, amediateka: Boolean): VodCategory? {
            return when (amediateka) {
                true -> AmediatekaServerParam.findTopVodCategoryByImageId(id)
                else -> VodServerParam.findTopVodCategoryByImageId(id)
            }
        }

        /**
         * Linear scan that returns the first item with the given imageId. A null list or no match
         * gives null.
         */
        fun findCategoryByImageId(list: List<VodCategory>?, imageId: Int): VodCategory? {
            if (list == null) {
                return null
            }
            for (item in list) {
                if (item.imageId == imageId) {
                    return item
                }
            }
            return null
        }

        /**
         * Expects the caller to have set category.isFavorite already, and brings the favourites
         * list in line with that flag. An empty list gains a favourite, an unfavourited title is
         * removed by imageId, and any other favourite is appended. Does nothing when logged out.
         * After the list change, the flag spreads to catalogue copies, then to favoriteIds, then
         * to the server.
         */
        fun saveFavs(activity: Activity, category: VodCategory) {
            if (!UserServerParam.isLoggedIn()) {
                return
            }
            val favs = getFavs(category.isAmediateka)
            var isNew = false
            if (favs.size == 0 && category.isFavorite) {
                isNew = true
                favs.add(category)
            }
            if (!isNew) {
                for (i in favs.indices) {
                    if (favs[i].imageId == category.imageId && !category.isFavorite) {
                        isNew = true
                        favs.removeAt(i)
                        break
                    }
                }
            }
            if (!isNew && category.isFavorite) {
                favs.add(category)
            }
            // Copies pref and favourite state to every copy of the title before the server call,
            // so the UI agrees at once.
            setPrefToAllItemsInDifferentCats(category)
            if (category.isFavorite) {
                // The contains check keeps each imageId in favoriteIds only once.
                if (!FavChannelsServerParam.favoriteIds.contains(category.imageId)) {
                    FavChannelsServerParam.favoriteIds.add(category.imageId)
                }
                saveFavToServer(category)
            } else {
                FavChannelsServerParam.favoriteIds.remove(category.imageId)
                removeFavFromServer(category)
            }
        }

        /**
         * The same title can sit under several top-level categories. Every child with the matching
         * imageId gets the same pref object and favourite flag, plus the children list for a
         * series or the content for a film.
         */
        private fun setPrefToAllItemsInDifferentCats(category: VodCategory) {
            val amediateka: Boolean = category.isAmediateka
            val vodList = if (amediateka) AmediatekaServerParam.getVodList() else VodServerParam.getVodList()
            for (audioItem in vodList) {
                for (childItem in audioItem.children.orEmpty()) {
                    if (childItem.imageId == category.imageId) {
                        childItem.vodPref = category.vodPref
                        childItem.isFavorite = category.isFavorite
                        if (category.isCategory) {
                            childItem.children = category.children
                        } else {
                            childItem.vodContent = category.vodContent
                        }
                        Util.log("share pref and fav info: " + childItem.name)

                    }
                }
            }
        }

        /**
         * Moves the title to the front of the history by imageId. For example, [A,B,C] with B
         * saved gives [B,A,C]. With an empty list the category is added and then moved to index 0,
         * leaving one entry. The method lock and the list lock serialise concurrent saves. Expects
         * category.vodPref to be set, since its id keys the history info.
         */
        @Synchronized
        fun saveHistory(activity: Activity, category: VodCategory) {
            if (!UserServerParam.isLoggedIn()) {
                return
            }
            val history = getHistory(category.isAmediateka)
            synchronized(history) {
                if (history.size == 0) {
                    history.add(category)
                }
                var isNew = true
                for (i in history.indices) {
                    if (history[i].imageId == category.imageId) {
                        isNew = false
                        history.removeAt(i)
                        history.add(0, category)
                        break
                    }
                }
                if (isNew) {
                    history.add(0, category)
                }
                // The history-info list is keyed by pref id. The old entry is dropped and the pref
                // is put first, mirroring the category list.
                for (index in FavChannelsServerParam.getHistoryInfo().indices) {
                    if (FavChannelsServerParam.getHistoryInfo()[index].id == category.vodPref.id) {
                        FavChannelsServerParam.getHistoryInfo().removeAt(index)
                        break
                    }
                }
                FavChannelsServerParam.getHistoryInfo().add(0, category.vodPref)
                setPrefToAllItemsInDifferentCats(category)
                saveHistoryToServer(category.vodPref)
                return
            }
        }

        /**
         * The URL ends with the pref id, and a series adds its season and episode indexes as query
         * parameters. Times are sent in whole seconds, truncated: 90500 ms becomes 90. The JSON
         * body is built on the calling thread and the PUT runs in the background.
         */
        fun saveHistoryToServer(vodPref: VodPref) {
            var url = AppConfig.getUserDataUrl() + "api/v1/history/" + vodPref.id
            if (vodPref.isSeries) {
                url += "?season_index=${vodPref.seasonIndex}&episode_index=${vodPref.seriesIndex}"
            }
            val historyParam = HistoryParam("amedia", vodPref.id.toString(),
                    TimeUnit.MILLISECONDS.toSeconds(vodPref.time),
                    TimeUnit.MILLISECONDS.toSeconds(vodPref.duration),
                    DataLoader.userDataParam)

            val historyParamStr = Gson().toJson(historyParam)
            doAsync {
                val httpURLConnection = Net.getHttpURLConnection(url, historyParamStr, "PUT")
                Util.log("History save response code => ${httpURLConnection?.responseCode}")
                // On success the server's full UserData rebuilds local history and favourites, so
                // server state wins over local edits.
                if (httpURLConnection != null && httpURLConnection.responseCode == UPDATE_DATA_RESPONSE_CODE) {
                    val response = Net.getStringFrom(httpURLConnection)
                    Util.log("History save response  => $response")
                    val userData = Gson().fromJson<UserData>(response, UserData::class.java)
                    if (userData != null) {
                        updateHistoryAndFavData(userData)
                    }
                }
            }
        }

        /**
         * Sends a DELETE to the history collection. Local lists are not cleared here and change
         * only when the server answers 200 with user data.
         */
        fun clearAllHistoryFromServer() {
            doAsync {
                val httpURLConnection = Net.getHttpURLConnection(AppConfig.getUserDataUrl() + "api/v1/history/", Gson().toJson(DataLoader.userDataParam), "DELETE")
                Util.log("History clear response code => ${httpURLConnection?.responseCode}")
                if (httpURLConnection != null && httpURLConnection.responseCode == UPDATE_DATA_RESPONSE_CODE) {
                    val response = Net.getStringFrom(httpURLConnection)
                    Util.log("History clear response  => $response")
                    val userData = Gson().fromJson<UserData>(response, UserData::class.java)
                    if (userData != null) {
                        updateHistoryAndFavData(userData)
                    }
                }
            }
        }

        /**
         * PUTs the title's imageId under the amedia favourites path. The body is the serialised
         * user-data parameter, built before the background call.
         */
        private fun saveFavToServer(category: VodCategory) {
            val userDataParamStr = Gson().toJson(DataLoader.userDataParam)
            val url = AppConfig.getUserDataUrl() + "api/v1/favorites/amedia/" + category.imageId
            doAsync {
                val httpURLConnection = Net.getHttpURLConnection(url, userDataParamStr, "PUT")
                Util.log("Fav save response code => ${httpURLConnection?.responseCode}")
                if (httpURLConnection != null && httpURLConnection.responseCode == UPDATE_DATA_RESPONSE_CODE) {
                    val response = Net.getStringFrom(httpURLConnection)
                    Util.log("Fav save response  => $response")
                    val userData = Gson().fromJson<UserData>(response, UserData::class.java)
                    if (userData != null) {
                        updateHistoryAndFavData(userData)
                    }
                }
            }
        }

        /**
         * Same URL as saveFavToServer, but sent with DELETE. A 200 response again rebuilds local
         * state.
         */
        private fun removeFavFromServer(category: VodCategory) {
            val userDataParamStr = Gson().toJson(DataLoader.userDataParam)
            val url = AppConfig.getUserDataUrl() + "api/v1/favorites/amedia/" + category.imageId
            doAsync {
                val httpURLConnection = Net.getHttpURLConnection(url, userDataParamStr, "DELETE")
                Util.log("Fav remove response code => ${httpURLConnection?.responseCode}")
                if (httpURLConnection != null && httpURLConnection.responseCode == UPDATE_DATA_RESPONSE_CODE) {
                    val response = Net.getStringFrom(httpURLConnection)
                    Util.log("Fav remove response  => $response")
                    val userData = Gson().fromJson<UserData>(response, UserData::class.java)
                    if (userData != null) {
                        updateHistoryAndFavData(userData)
                    }
                }
            }
        }
        /**
         * Channel variant, keyed by channel id under the channel favourites path. Callers are
         * expected to update any local channel state themselves.
         */
        fun saveFavToServer(chan: Channel) {
            val userDataParamStr = Gson().toJson(DataLoader.userDataParam)
            val url = AppConfig.getUserDataUrl() + "api/v1/favorites/channel/" + chan.id
            doAsync {
                val httpURLConnection = Net.getHttpURLConnection(url, userDataParamStr, "PUT")
                Util.log("Fav save response code => ${httpURLConnection?.responseCode}")
                if (httpURLConnection != null && httpURLConnection.responseCode == UPDATE_DATA_RESPONSE_CODE) {
                    val response = Net.getStringFrom(httpURLConnection)
                    Util.log("Fav save response  => $response")
                    val userData = Gson().fromJson<UserData>(response, UserData::class.java)
                    if (userData != null) {
                        updateHistoryAndFavData(userData)
                    }
                }
            }
        }

        /**
         * DELETE counterpart of the channel save, with the same response handling.
         */
        fun removeFavFromServer(chan: Channel) {
            val userDataParamStr = Gson().toJson(DataLoader.userDataParam)
            val url = AppConfig.getUserDataUrl() + "api/v1/favorites/channel/" + chan.id
            doAsync {
                val httpURLConnection = Net.getHttpURLConnection(url, userDataParamStr, "DELETE")
                Util.log("Fav remove response code => ${httpURLConnection?.responseCode}")
                if (httpURLConnection != null && httpURLConnection.responseCode == UPDATE_DATA_RESPONSE_CODE) {
                    val response = Net.getStringFrom(httpURLConnection)
                    Util.log("Fav remove response  => $response")
                    val userData = Gson().fromJson<UserData>(response, UserData::class.java)
                    if (userData != null) {
                        updateHistoryAndFavData(userData)
                    }
                }
            }
        }

        /**
         * Runs on background threads after a 200 response, and the lock serialises overlapping
         * responses. Local history info, Amediateka history, favourite ids, Amediateka favourites
         * and channel ids are emptied before DataLoader refills them, so stale entries are not
         * merged in. The rebuild comes last because it reads the refilled lists.
         */
        @Synchronized
        internal fun updateHistoryAndFavData(userData: UserData) {
            FavChannelsServerParam.getHistoryInfo().clear()
            AmediatekaServerParam.getHistory().clear()
            DataLoader.fillHistory(userData)
            FavChannelsServerParam.favoriteIds.clear()
            AmediatekaServerParam.getFavs().clear()
            FavChannelsServerParam.getListOfChanIds().clear()
            DataLoader.fillFavs(userData)
            updateHistoryAndFavData()
        }

        @Synchronized
        fun updateHistoryAndFavData() {
            try {
                if (!UserServerParam.isLoggedIn()) {
                    return
                }
                Util.log("Trying to update history data")
                val history = AmediatekaServerParam.getHistory()
                for (item in AmediatekaServerParam.getVodList()) {
                    for (cat in item.children.orEmpty()) {
                        cat.vodPref = null
                    }
                }
                history.clear()
                val historyInfo = FavChannelsServerParam.getHistoryInfo()
                for (total in historyInfo.indices) {
                    val pref = historyInfo[total]
                    if (pref.isAmediateka) {
                        // The label sits on the loop over top-level items. continue@tag moves to
                        // the next one, so every copy of a title gets its pref while history keeps
                        // just one entry per imageId.
                        tag@ for (item in AmediatekaServerParam.getVodList()) {
                            for (cat in item.children.orEmpty()) {
                                if (pref.id == cat.imageId) {
                                    cat.vodPref = pref
                                    cat.historyIndex = total
                                    for (catHis in history) {
                                        if (catHis.imageId == cat.imageId) {
                                            continue@tag
                                        }
                                    }
                                    if (history.contains(cat)) {
                                        break
                                    }
                                    history.add(cat)
                                    Util.log("history updated for amedia => ${cat.name}")
                                    break
                                }
                            }
                        }
                    }
                }
                Collections.sort(history, AmediatekaServerParam.historyIndexComparator)
                Util.log("History was sorted")
                // Children whose imageId matches a favourite id are marked and added once per
                // imageId. Every other child takes its flag from favoriteIds membership, so titles
                // dropped from favourites lose the mark.
                AmediatekaServerParam.favs.clear()
                for (favId in FavChannelsServerParam.favoriteIds) {
                    for (item in AmediatekaServerParam.getVodList()) {
                        // Here the label sits on the child loop, so continue@tag skips only the
                        // current child.
                        tag@ for (cat in item.children.orEmpty()) {
                            if (favId != null && favId.equals(cat.imageId)) {
                                cat.isFavorite = true
                                if (AmediatekaServerParam.favs.contains(cat)) {
                                    continue@tag
                                }
                                for (catFav in AmediatekaServerParam.favs) {
                                    if (favId.equals(catFav.imageId)) {
                                        continue@tag
                                    }
                                }
                                AmediatekaServerParam.favs.add(cat)
                                Util.log("Fav was added => ${cat.name}")
                            } else {
                                cat.isFavorite = FavChannelsServerParam.favoriteIds.contains(cat.imageId)
                            }
                        }
                    }
                }

                // Channel flags come from listOfChanIds, which is emptied right after. Channel
                // flags are therefore only right when fillFavs has just refilled that list.
                for (channel in ChannelsServerParam.getChannels()) {
                    channel.setFavorite(FavChannelsServerParam.getListOfChanIds().contains(channel.id))
                }
                FavChannelsServerParam.getListOfChanIds().clear()

                Util.log("History/Fav data was updated")

                // Catalogue and channel state changes off the main thread, but the UI refresh goes
                // through runOnUiThread. Only the fragment in contentFragment is refreshed, and
                // only when it is a home, VOD or favourites fragment.
                val activity = App.getCurrentActivity()
                activity?.let {
                    activity.runOnUiThread{
                        Util.log("Refreshing ui on user data update")
                        try {
                            // The cast throws for an activity that is not a FragmentActivity. The
                            // catch below logs it and leaves the UI as it was.
                            val fragment = Util.getCurrentFragment(activity as FragmentActivity, R.id.contentFragment)
                            if (fragment is HomeFragment) {
                                fragment.channelHomeFragment.refreshData()
                            } else if (fragment is VodFragment) {
                                fragment.vodRowsFragment.refreshData()
                            } else if (fragment is FavFragment) {
                                fragment.dataFragment.refreshData()
                            }
                            Util.log("Refreshing ui is done on user data update")
                        } catch (ex: java.lang.Exception) {
                            Util.log("Problem, while trying to refresh ui after user data update => $ex", Util.LogType.ERROR)
                        }
                    }
                }
            } catch (ex: Exception) {
                // Any error in the rebuild is logged. Changes made before the error stay in place.
                Util.log("Problem while updating user data => $ex", Util.LogType.ERROR)
            }
        }
    }
}
