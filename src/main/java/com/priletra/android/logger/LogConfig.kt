/*
 * Logging settings read by Gson: the keys interval, log and logUnits fill renamed properties, and
 * logUrl keeps its own name.
 */
package com.priletra.android.logger

import com.google.gson.annotations.SerializedName

class LogConfig (
    @SerializedName("interval") var refreshInterval : Int,
    @SerializedName("log") val isEnabled : Boolean,
    @SerializedName("logUnits") val tags : HashSet<String>?,
    val logUrl:String
)
