/*
 * Holds a smaller reconnect message with a command, message, UUID and read-only Pairings map.
 * Because pairings has no default, the class has no no-argument constructor.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class Reconnect2(
    @SerializedName("command") public val command:String = "",
    @SerializedName("message") public val message:String = "",
    @SerializedName("pairings") var pairings: Map<String, Pairings>,
    @SerializedName("UUID") public val uuid:String = ""
)
