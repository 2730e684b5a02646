/*
 * Holds one paired device's UUID and name, with a mutable connected flag that defaults to false.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class Pairings(
    @SerializedName("UUID") val uuid:String = "",
    @SerializedName("connected") var connected: Boolean = false,
    @SerializedName("device") val device: String = ""
)
