/*
 * Exposes PlayerActivity.quality as a bound mutable property reference, so get and set read and
 * write that field on the given activity.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import com.priletra.android.tools.base.vod.VodContentQuality

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class QualityProperty(activity: PlayerActivity) : MutablePropertyReference0Impl(activity, PlayerActivity::class.java, "quality", "getQuality()Lcom/priletra/android/tools/base/vod/VodContentQuality;", 0) {

    override fun get(): Any? {
        return (receiver as PlayerActivity).quality
    }

    /**
     * A null or a value that is not a VodContentQuality makes this cast throw.
     */
    override fun set(value: Any?) {
        (receiver as PlayerActivity).quality = value as VodContentQuality
    }

}
