/*
 * Exposes PlayerActivity.series as a bound mutable property reference, so get and set read and
 * write that field of the given activity.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import com.priletra.android.tools.base.vod.VodCategory

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SeriesInitProperty(activity: PlayerActivity) : MutablePropertyReference0Impl(activity, PlayerActivity::class.java, "series", "getSeries()Lcom/priletra/android/tools/base/vod/VodCategory;", 0) {

    override fun get(): Any? {
        return (receiver as PlayerActivity).series
    }

    /**
     * A null or a value that is not a VodCategory makes this cast throw.
     */
    override fun set(value: Any?) {
        (receiver as PlayerActivity).series = value as VodCategory
    }

}
