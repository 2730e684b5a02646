/*
 * Holds a Gson-mapped message whose "type" and "data" strings both default to empty.
 */
package com.priletra.android.generic.tv.app.dataclass

import com.google.gson.annotations.SerializedName

data class ArrowDown(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("data")
    val data: String = "",
)
