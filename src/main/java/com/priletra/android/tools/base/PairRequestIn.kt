/*
 * Holds a pair request that Gson maps to the JSON keys device, UUID and command.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class PairRequestIn(
    @SerializedName("device") val device: String = "",
    @SerializedName("UUID") var uuid: String = "",
    @SerializedName("command") val command: String = "pair"
)
