/*
 * Gson maps these fields to snake_case JSON keys, and since all have defaults, Connect() builds a
 * connect command from an AndroidTV "tv" device with empty model and id.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class Connect(

    @SerializedName("device_model")
    val deviceModel: String = "",
    @SerializedName("device_id")
    val deviceId: String = "",
    @SerializedName("device_type")
    val deviceType: String = "AndroidTV",
    @SerializedName("device")
    val device: String = "tv",
    @SerializedName("command")
    val command: String = "connect"
)
