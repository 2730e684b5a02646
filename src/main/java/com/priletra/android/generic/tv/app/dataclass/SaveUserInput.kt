/*
 * Carries a key and token pair, mapped by Gson to the "key" and "token" JSON names.
 */
package com.priletra.android.generic.tv.app.dataclass

import com.google.gson.annotations.SerializedName

data class SaveUserInput (
    @SerializedName("key")
    val key: String = "",
    @SerializedName("token")
    val token: String = "",
    )
