package com.priletra.android.generic.tv.app.dataclass

/**
 *  data class for profile data response
 */

data class Data(
    val name : String,
    val logo : String,
    val packageGroupId : Int,
    val settingsVer : Int
)
