/*
 * Pair reply keyed by an uppercase UUID rather than device_id, where accept defaults to false and
 * command to pair.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class DisconnectTV(

    @SerializedName("UUID")
    val uuid: String = "",
    @SerializedName("accept")
    val accept: Boolean = false,
    @SerializedName("command")
    val command: String = "pair"
)
