/*
 * Immutable value grouping integer start, end and fps with format names and Size entries.
 */
package com.priletra.android.tools.base.vod

data class VodPixInfo (
         val end: Int,
         val formats: List<String>,
         val fps: Int,
         val size: List<Size>,
         val start: Int
)
