/*
 * Immutable value holding three strings: a name, a pattern and a resolution.
 */
package com.priletra.android.tools.base.vod

data class Size (
         val name: String,
         val pattern : String,
         val resolution: String
)
