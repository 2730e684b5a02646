/*
 * Exposes PlayerActivity.qExoPlayer as a bound mutable property reference, so get reads the player
 * field of the activity passed in and set replaces it.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class QExoPlayerInitProperty(activity: PlayerActivity) : MutablePropertyReference0Impl(activity, PlayerActivity::class.java, "qExoPlayer", "getQExoPlayer()Lcom/priletra/android/generic/tv/app/home/vod/player/QExoPlayer;", 0) {

    /**
     * Reading the lateinit field before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    override fun get(): Any? {
        return (receiver as PlayerActivity).qExoPlayer
    }

    override fun set(value: Any?) {
        (receiver as PlayerActivity).qExoPlayer = value as QExoPlayer
    }

}
