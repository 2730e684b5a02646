/*
 * Created reply with a UUID under an uppercase key, plus a token and message, where all three
 * default to empty.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class PairData(

    @SerializedName("UUID")
    val uuid: String = "",
    @SerializedName("command")
    val command: String = "created",
    @SerializedName("token")
    val token: String = "",
    @SerializedName("message")
    val message: String = ""
)
