/*
 * Exposes PlayerActivity.pixRewind as a bound mutable property reference, so get and set go
 * straight to that field of the activity passed in.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import com.priletra.android.generic.tv.app.pix.PixRewind

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class PixRewindInitializedProperty(activity: PlayerActivity) : MutablePropertyReference0Impl(activity, PlayerActivity::class.java, "pixRewind", "getPixRewind()Lcom/priletra/android/generic/tv/app/pix/PixRewind;", 0) {

    /**
     * Reading a lateinit field that has not been assigned yet throws
     * UninitializedPropertyAccessException.
     */
    override fun get(): Any? {
        return (receiver as PlayerActivity).pixRewind
    }

    override fun set(value: Any?) {
        (receiver as PlayerActivity).pixRewind = value as PixRewind
    }

}
