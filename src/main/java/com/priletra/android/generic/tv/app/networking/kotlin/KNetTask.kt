/*
 * Fetches extra details for a VOD category from the VOD details endpoint and copies chosen fields
 * of the response's "_source" object into the category's VodContentMini. It then updates an IMDB
 * label and hands the category to a VodFragment on the UI thread.
 */
package com.priletra.android.generic.tv.app.networking.kotlin

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.TextView
import com.priletra.android.generic.tv.app.home.vod.VodFragment
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.vod.VodCategory
import com.priletra.android.tools.base.vod.VodContentMini
import com.priletra.android.tools.config.AppConfig
import java.net.URL
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class KNetTask {

    /**
     * The fetch runs on a background thread. The UI step always runs afterwards, even when the
     * fetch or parsing failed, so the label is reset and frag is still notified. The task is the
     * activity's: uiThread skips its block once the receiver is collected, and callers keep no
     * KNetTask.
     */
    fun loadAdditionalVodCatData(activity: Activity, data : VodCategory, imdb : TextView?, frag : VodFragment?){
        activity.doAsync {
            try {
                // The request URL is the details base URL with the category's imageId appended;
                // readText blocks this background thread until the whole body is read.
                val mUrl = URL(AppConfig.getVodDetailsUrl() + data.imageId)
                val text = mUrl.readText()
                // A response without a "_source" object throws here, so no field is changed.
                val mJson = JSONObject(text).getJSONObject("_source")
                // Created only when absent, so values already present stay for keys the response
                // lacks.
                if(data.vodContentMini == null){
                    data.vodContentMini = VodContentMini()
                }

                if(mJson.has("imdb")) data.vodContentMini.imdb = mJson.getString("imdb")
                if(mJson.has("descriptionGe")) data.vodContentMini.descriptionGe = mJson.getString("descriptionGe")
                if(mJson.has("descriptionEn")) data.vodContentMini.descriptionEn = mJson.getString("descriptionEn")
                if(mJson.has("genreEn")) data.vodContentMini.genreEn = mJson.getString("genreEn")
                if(mJson.has("genreGe")) data.vodContentMini.genreGe = mJson.getString("genreGe")
                // getInt throws on a non-numeric year; the catch then ends the block, so nameEn
                // stays unset while fields assigned above keep their new values.
                if(mJson.has("releaseYear")) data.vodContentMini.year = mJson.getInt("releaseYear")
                if(mJson.has("nameEn")) data.vodContentMini.nameEn = mJson.getString("nameEn")



            }catch (e : Exception){
                // Errors are only logged, and partial updates already made stay in data.
                Util.log("Problem, while loading additional data for vodCategory: $e")
            }
            uiThread  {
                try{
                    // With imdb "7.5" the label reads "IMDB:7.5" with a 20dp end margin; an empty
                    // or missing value clears the text and sets the margin to 0.
                    if(data.vodContentMini != null && !Util.isEmptyOrNull(data.vodContentMini?.imdb)) {
                        (imdb?.layoutParams as? RelativeLayout.LayoutParams)?.marginEnd = Util.dpToPixel(activity, 20f).toInt()
                        imdb?.text = "IMDB:" + data.vodContentMini?.imdb
                    }else {
                        imdb?.text = ""
                        (imdb?.layoutParams as? RelativeLayout.LayoutParams)?.marginEnd = 0
                    }
                }catch (e: Exception){
                    Util.log("Problem, while settingUp imdb in ui: $e")
                }
                // Outside the try, so frag is notified even when the label update throws.
                frag?.setupAdditionalData(data)
            }
        }
    }


}
