package com.priletra.android.generic.tv.app.dataclass

/**
 * data class for profile data response
 */

data class ProfileData(
    val code :Int,
    val message : String,
    val data : Data
)
