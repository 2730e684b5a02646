/*
 * Holds a current time and a duration as Long values; History carries it as its nullable movie.
 */
package com.priletra.android.tools.base.userdata

data class Movie(
    val current_time: Long,
    val duration: Long
)
