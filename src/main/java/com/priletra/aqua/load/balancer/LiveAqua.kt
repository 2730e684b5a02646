/*
 * Gson-mapped live response: aquas and channels, each a nullable map keyed by string, plus the
 * refresh interval read from ttl.
 */
package com.priletra.aqua.load.balancer

import com.google.gson.annotations.SerializedName
import com.google.gson.internal.LinkedTreeMap

data class LiveAqua internal constructor(
        val aquas: LinkedTreeMap<String, AquaItem>?,
        val channels: LinkedTreeMap<String, ChannelItem>?,
        @SerializedName("ttl")
        val refreshInterval: Long
)
