/*
 * Holds a reconnect message with mobile and TV UUIDs, a token, a device model and a mutable
 * string-keyed map of Pairings.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class Reconnect(
    @SerializedName("MOBILEUUID") public val MOBILEUUID:String = "",
    @SerializedName("command") public val command:String = "",
    @SerializedName("message") public val message:String = "",
    @SerializedName("pairings") var pairings: MutableMap<String, Pairings>,
    @SerializedName("TVUUID") public val TVUUID:String = "",
    @SerializedName("device_model") public val device_model:String = "",
    @SerializedName("UUID") public val uuid:String = "",
    @SerializedName("token") public val token:String = ""
    )
