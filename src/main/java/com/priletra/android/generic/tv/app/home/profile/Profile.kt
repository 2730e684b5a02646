/*
 * Holds one profile entry: name, icon resource id, URL and a byte payload.
 */
package com.priletra.android.generic.tv.app.home.profile

data class Profile(
    var name: String,
    var iconRes: Int,
    var url: String,
    var postData: ByteArray
)
