/*
 * Same shape as DevicePairResponse, but accept defaults to false, so a default instance sends a
 * pair command with accept false.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class Disconnect(

    @SerializedName("device_id")
    val device_id: String = "",
    @SerializedName("accept")
    val accept: Boolean = false,
    @SerializedName("command")
    val command: String = "pair"
)
