/*
 * Exposes PlayerActivity.content, not any pix information, as a bound mutable property reference,
 * so get reads that field and set writes it on the given activity.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import com.priletra.android.tools.base.vod.VodContent

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class PixInfoExistsProperty(activity: PlayerActivity) : MutablePropertyReference0Impl(activity, PlayerActivity::class.java, "content", "getContent()Lcom/priletra/android/tools/base/vod/VodContent;", 0) {

    override fun get(): Any? {
        return (receiver as PlayerActivity).content
    }

    /**
     * A null or a value that is not a VodContent makes this cast throw.
     */
    override fun set(value: Any?) {
        (receiver as PlayerActivity).content = value as VodContent
    }

}
