/*
 * Gson-mapped channel entry with a nullable list of aqua ids, read from aqua_id_list, and an
 * earliest_start float.
 */
package com.priletra.aqua.load.balancer

import com.google.gson.annotations.SerializedName

data class ChannelItem internal constructor(
        @SerializedName("aqua_id_list")
        val aquaIds: ArrayList<Int>?,
        @SerializedName("earliest_start")
        val earliestStart: Float
)
