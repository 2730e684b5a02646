/*
 * Describes one history entry by cover id and content type, with nullable details.
 */
package com.priletra.android.tools.base.userdata

/**
 * Because seasons is typed Any?, callers must check its runtime type before using it.
 */
data class History(
    val cover_id: String,
    val content_type: String,
    val movie: Movie?,
    val seasons: Any?
)
