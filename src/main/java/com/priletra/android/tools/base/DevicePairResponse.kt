/*
 * Reply to a pair request, keyed by device_id, where accept defaults to true and command to pair.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class DevicePairResponse(

    @SerializedName("device_id")
    val device_id: String = "",
    @SerializedName("accept")
    val accept: Boolean = true,
    @SerializedName("command")
    val command: String = "pair"
)
