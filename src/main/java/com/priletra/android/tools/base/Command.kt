/*
 * Describes a remote playback command for Gson, with each property mapped to a JSON key of the
 * same snake_case name.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

/**
 * By default the command is play with content type channel and every other field empty; only
 * device_id can be reassigned after creation.
 */
data class Command (
    @SerializedName("device_id") var device_id : String = "",
    @SerializedName("content_id") val content_id : String = "",
    @SerializedName("content_time") val content_time : String = "",
    @SerializedName("content_type") val content_type : String = "channel",
    @SerializedName("cover_id") val cover_id : String = "",
    @SerializedName("season_index") val season_index : String = "",
    @SerializedName("series_index") val series_index : String = "",
    @SerializedName("command") val command : String = "play",
    @SerializedName("source_device_id") val source_device_id : String = ""
    )
