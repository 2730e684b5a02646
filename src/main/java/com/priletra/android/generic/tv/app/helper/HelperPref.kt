/*
 * Reads and writes the VOD quality and language choices through Util's stored key-value settings,
 * under Keys.Prefs keys. Each getter passes null as the fallback when nothing has been stored.
 */
package com.priletra.android.generic.tv.app.helper

import android.app.Activity
import com.priletra.android.tools.Keys
import com.priletra.android.tools.Util

class HelperPref {
    companion object {

        fun getVodQuality(activity: Activity): String? {
            return Util.get(activity, Keys.Prefs.VOD_QUALITY, null)
        }

        fun getVodLanguage(activity: Activity): String? {
            return Util.get(activity, Keys.Prefs.VOD_LANGUAGE, null)
        }

        fun setVodQuality(activity: Activity, quality: String) {
            Util.add(activity, Keys.Prefs.VOD_QUALITY, quality)
        }

        fun setVodLanguage(activity: Activity, language: String) {
            Util.add(activity, Keys.Prefs.VOD_LANGUAGE, language)
        }
    }
}
