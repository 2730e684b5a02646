package com.priletra.android.generic.tv.app.dataclass

/**
 *  Data class for the session validator response
 */
data class SessionValidatorResponse(
    val code :Int ,
    val message : String ,
    val data : String
)
