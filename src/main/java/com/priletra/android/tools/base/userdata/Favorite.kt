/*
 * Pairs a numeric content id with a content type string.
 */
package com.priletra.android.tools.base.userdata

data class Favorite(
    val content_id: Int,
    val content_type: String
)
