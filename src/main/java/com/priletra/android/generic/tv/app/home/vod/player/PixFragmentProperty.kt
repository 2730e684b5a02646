/*
 * Exposes PlayerActivity.pixFragment as a bound mutable property reference, so get and set read
 * and write that field on the activity given to the constructor.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import com.priletra.android.generic.tv.app.pix.PixFragment

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class PixFragmentProperty(activity: PlayerActivity) : MutablePropertyReference0Impl(activity, PlayerActivity::class.java, "pixFragment", "getPixFragment()Lcom/priletra/android/generic/tv/app/pix/PixFragment;", 0) {

    /**
     * Reading a lateinit field that has not been assigned yet throws
     * UninitializedPropertyAccessException.
     */
    override fun get(): Any? {
        return (receiver as PlayerActivity).pixFragment
    }

    override fun set(value: Any?) {
        (receiver as PlayerActivity).pixFragment = value as PixFragment
    }

}
