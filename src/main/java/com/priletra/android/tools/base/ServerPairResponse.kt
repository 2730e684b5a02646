/*
 * Holds a server reply that Gson maps through the SerializedName keys. Every field has a default,
 * so Kotlin gives a no-argument constructor and any key absent from the JSON keeps its default.
 */
package com.priletra.android.tools.base

import com.google.gson.annotations.SerializedName

/**
 * The three identifier fields are var and can be set after construction; message and command are
 * read-only, and command defaults to found.
 */
data class ServerPairResponse (
    @SerializedName("TVUUID")
    var TVUUID: String = "",

    @SerializedName("device_model")
    var deviceModel: String = "",

    @SerializedName("MOBILEUUID")
    var MOBILEUUID: String = "",

    @SerializedName("message")
    val message: String = "",

    @SerializedName("command")
    val command: String = "found"
)
