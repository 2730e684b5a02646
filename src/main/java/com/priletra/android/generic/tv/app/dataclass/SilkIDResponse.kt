/*
 * Has the same shape as ArrowDown: a Gson-mapped "type" string plus a plain "data" string.
 */
package com.priletra.android.generic.tv.app.dataclass

import com.google.gson.annotations.SerializedName

data class SilkIDResponse (
    @SerializedName("type")
    val type: String = "",
    @SerializedName("data")
    val data: String = "",
)
