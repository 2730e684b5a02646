/*
 * Same shape as LiveAqua, except that each channel maps straight to a list of aqua ids rather than
 * to a ChannelItem.
 */
package com.priletra.aqua.load.balancer

import com.google.gson.annotations.SerializedName
import com.google.gson.internal.LinkedTreeMap

data class LiveAquaOld(
        val aquas: LinkedTreeMap<String, AquaItem>?,
        val channels: LinkedTreeMap<String, ArrayList<Int>>?,
        @SerializedName("ttl")
        val refreshInterval: Long
)
