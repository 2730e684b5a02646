/*
 * Holds a pair reply for a UUID. Accept defaults to true and command defaults to pair.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class PairResponse(
    @SerializedName("UUID") val uuid:String = "",
    @SerializedName("accept") val accept: Boolean = true,
    @SerializedName("command") val command: String = "pair"
    )
