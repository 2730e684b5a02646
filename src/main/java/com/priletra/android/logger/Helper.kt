/*
 * Exposes the device's Android release string and writes info-level logcat lines under the
 * QARVALOGGER tag value.
 */
package com.priletra.android.logger

import android.os.Build
import android.util.Log

class Helper {
    companion object {
        val OSVersion: String get() = Build.VERSION.RELEASE

        fun log(text:String) = Log.i(Logger.Tag.QARVALOGGER.value,text)
    }
}
