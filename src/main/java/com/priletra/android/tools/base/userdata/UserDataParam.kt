/*
 * Carries sid, hash, salt and username; HistoryParam nests it as user.
 */
package com.priletra.android.tools.base.userdata

data class UserDataParam(
    val sid: String,
    val hash: String,
    val salt: String,
    val username: String
)
