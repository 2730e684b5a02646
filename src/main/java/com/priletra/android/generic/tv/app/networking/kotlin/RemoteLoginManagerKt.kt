/*
 * Polling timings in milliseconds and the shared remote login secret.
 */
package com.priletra.android.generic.tv.app.networking.kotlin

const val API_STR = "api"
const val REMOTE_LOGIN_CODE_CHECKER_INTERVAL = 500L
const val REMOTE_LOGIN_CODE_TIMEOUT = 168000L
internal var randomChars: String = ""
