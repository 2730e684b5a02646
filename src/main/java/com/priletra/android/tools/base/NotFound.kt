/*
 * Carries a MOBILEUUID and a message, both empty by default, with a preset command string.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

data class NotFound(

    @SerializedName("MOBILEUUID")
    val MOBILEUUID: String = "",
    @SerializedName("command")
    val command: String = "not fount",
    @SerializedName("message")
    val message: String = ""
)
