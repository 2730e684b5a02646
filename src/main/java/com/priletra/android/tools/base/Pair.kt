/*
 * Pair request carrying a token under the pair command, with the token empty by default.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class Pair(

    @SerializedName("token")
    val token: String = "",
    @SerializedName("command")
    val command: String = "pair"
)
