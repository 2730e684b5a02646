/*
 * Exposes PlayerActivity.content as a bound mutable property reference, so get reads the content
 * field of the activity passed in and set writes it back.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import com.priletra.android.tools.base.vod.VodContent

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ContentInitializedProperty(activity: PlayerActivity) : MutablePropertyReference0Impl(activity, PlayerActivity::class.java, "content", "getContent()Lcom/priletra/android/tools/base/vod/VodContent;", 0) {

    override fun get(): Any? {
        return (receiver as PlayerActivity).content
    }

    /**
     * The cast is not a safe cast, so a null or any value that is not a VodContent throws here.
     */
    override fun set(value: Any?) {
        (receiver as PlayerActivity).content = value as VodContent
    }

}
