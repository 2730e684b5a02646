/*
 * Groups an id string with the user's favorites and history lists.
 */
package com.priletra.android.tools.base.userdata

data class UserData(
    val _id: String,
    val favorites: List<Favorite>,
    val history: List<History>
)
