/*
 * Holds a connect message with a token, device model and device id. Device type, device and
 * command default to android, mobile and connect.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class PairRequestOut(
    @SerializedName("token") val token:String = "",
    @SerializedName("device_model") val deviceModel: String = "",
    @SerializedName("device_id") val deviceId: String = "",
    @SerializedName("device_type") val device_type:String = "android",
    @SerializedName("device") val device:String = "mobile",
    @SerializedName("command") val command:String = "connect"
)
