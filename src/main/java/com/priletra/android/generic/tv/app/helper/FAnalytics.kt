/*
 * Logs fixed analytics events through the shared MainActivity.firebaseAnalytics instance. Each
 * method builds a Bundle of string parameters and calls logEvent. Because of the ?. call, nothing
 * is logged while that instance is null. App lifecycle events share the app_open name and differ
 * only in content_type. Channel events identify the channel by id and name, and the screen methods
 * log screen_view with a fixed screen_name.
 */
package com.priletra.android.generic.tv.app.helper

import android.os.Bundle
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.tools.base.Channel

class FAnalytics {
    companion object {
        /**
         * Has the same event name and item fields as appStarted; only content_type and the extra
         * ad_platform parameter set them apart.
         */
        fun startingApp() {
            val bundle = Bundle().apply {
                putString("item_id","com.priletra.android.silk.tv.go")
                putString("item_name", "SilkGO")
                putString("content_type", "Starting App")
                putString("ad_platform", "Android TV")
            }
            MainActivity.firebaseAnalytics?.logEvent("app_open", bundle)
        }
        fun appStarted() {
            val bundle = Bundle().apply {
                putString("item_id","com.priletra.android.silk.tv.go")
                putString("item_name", "SilkGO")
                putString("content_type", "ApplicationActive")
            }
            MainActivity.firebaseAnalytics?.logEvent("app_open", bundle)
        }
        /**
         * Logs a separate session_update event with a fixed item name and no content type.
         */
        fun updateSession() {
            val bundle = Bundle().apply {
                putString("item_id","com.priletra.android.silk.tv.go")
                putString("item_name", "Session")
            }
            MainActivity.firebaseAnalytics?.logEvent("session_update", bundle)
        }
        /**
         * Sends the channel id as a string in item_id, so a numeric id such as 42 is sent as "42".
         */
        fun selectChannel(channel: Channel) {
            val bundle = Bundle().apply {
                putString("item_id",channel.id.toString())
                putString("item_name", channel.name)
                putString("content_type", "Channel")
            }
            MainActivity.firebaseAnalytics?.logEvent("select_content", bundle)
        }
        /**
         * Logs under the add_to_wishlist event name to mark a channel added to favourites.
         */
        fun addToFav(channel: Channel) {
            val bundle = Bundle().apply {
                putString("item_id",channel.id.toString())
                putString("item_name", channel.name)
                putString("content_type", "favouriteChannel")
            }
            MainActivity.firebaseAnalytics?.logEvent("add_to_wishlist", bundle)
        }
        /**
         * Has the same login event name as login(); only item_name marks the remote path.
         */
        fun remoteLogin() {
            val bundle = Bundle().apply {
                putString("item_name", "user_remote_logged_in")
            }
            MainActivity.firebaseAnalytics?.logEvent("login", bundle)
        }
        fun login() {
            val bundle = Bundle().apply {
                putString("item_name", "user_logged_in")
            }
            MainActivity.firebaseAnalytics?.logEvent("login", bundle)
        }
        /**
         * Every screen method below sends screen_view with only a screen_name and no other fields.
         */
        fun settings() {
            val bundle = Bundle().apply {
                putString("screen_name", "settings")
            }
            MainActivity.firebaseAnalytics?.logEvent("screen_view", bundle)
        }
        fun home() {
            val bundle = Bundle().apply {
                putString("screen_name", "home_page")
            }
            MainActivity.firebaseAnalytics?.logEvent("screen_view", bundle)
        }
        fun tvPlayer() {
            val bundle = Bundle().apply {
                putString("screen_name", "tv_player_page")
            }
            MainActivity.firebaseAnalytics?.logEvent("screen_view", bundle)
        }
        fun favorite() {
            val bundle = Bundle().apply {
                putString("screen_name", "favorite_page")
            }
            MainActivity.firebaseAnalytics?.logEvent("screen_view", bundle)
        }
        fun cast() {
            val bundle = Bundle().apply {
                putString("screen_name", "cast_page")
            }
            MainActivity.firebaseAnalytics?.logEvent("screen_view", bundle)
        }

        fun profile() {
            val bundle = Bundle().apply {
                putString("screen_name", "profile_page")
            }
            MainActivity.firebaseAnalytics?.logEvent("screen_view", bundle)
        }
    }
}
