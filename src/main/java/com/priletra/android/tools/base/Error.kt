/*
 * Error reply echoing a Command under data; callers must give data and device_id, while code 404,
 * its message and command error are defaults.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class Error(
    @SerializedName("data")
    val data: Command,

    @SerializedName("device_id")
    val device_id: String,
    @SerializedName("code")
    val code: Int = 404,

    @SerializedName("message")
    val message: String = "Can not find content",

    @SerializedName("command")
    val command: String = "error"
)
