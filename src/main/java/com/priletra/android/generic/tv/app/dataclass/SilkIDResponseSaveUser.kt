/*
 * Pairs a "type" string with a nested SaveUserInput as "data", which has no default value.
 */
package com.priletra.android.generic.tv.app.dataclass

import com.google.gson.annotations.SerializedName

data class SilkIDResponseSaveUser (
    @SerializedName("type")
    val type: String = "",
    @SerializedName("data")
    val data: SaveUserInput,
    )
