/*
 * Bundles position and duration for a cover with the user fields from UserDataParam.
 */
package com.priletra.android.tools.base.userdata

data class HistoryParam(
    val content_type: String,
    val cover_id: String,
    val current_time: Long,
    val duration: Long,
    val user: UserDataParam
)
