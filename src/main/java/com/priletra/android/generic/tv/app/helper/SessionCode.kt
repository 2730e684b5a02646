/*
 * Integer session states; several reuse HTTP status numbers such as 400, 403 and 404.
 */
package com.priletra.android.generic.tv.app.helper

class SessionCode {
    companion object {
        const val GUEST = 0
        const val LOG_IN = 200
        const val BAD_REQUEST = 400
        const val NEEDS_PAY = 403
        const val NEEDS_MAC_REGISTRATION = 404
    }
}
