/*
 * Receives JSON messages from a web page through a JavaScript interface and handles each by its
 * "type" field. "done" stores the type and token in SessionServerParam, then has
 * AuthorisationSilkId load auth data after a delay. "done1" stores a non-empty key, "keydown" with
 * ArrowDown notifies the screen, and "back" forwards a back press.
 */
package com.priletra.android.generic.tv.app

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.priletra.android.generic.tv.app.authorisation.AuthorisationSilkId
import com.priletra.android.generic.tv.app.dataclass.ArrowDown
import com.priletra.android.generic.tv.app.dataclass.SilkIDResponse
import com.priletra.android.generic.tv.app.dataclass.SilkIDResponseSaveUser
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam
import org.json.JSONObject

class JSBridge constructor(private val authorisationSilkId: AuthorisationSilkId) {
    /**
     * WebView calls this on a background thread, so screen work is sent to the main thread.
     */
    @JavascriptInterface
    fun receiveMessage(message: String) {
        Log.e("bugFix", "message received")

        // Malformed JSON or a missing "type" field throws here, before any handler runs.
        val json = JSONObject(message)

        if (json.getString("type") == "done") {
            val silkIDResponse = Gson().fromJson(message, SilkIDResponse::class.java)
            SessionServerParam.setSilkIdType(silkIDResponse.type)

            SessionServerParam.setSilkIdToken(silkIDResponse.data)

            if (SessionServerParam.getSilkIdType() == "done"){
                // Waits 1500 ms on the main looper before loading auth data.
                Handler(Looper.getMainLooper()).postDelayed({
                    authorisationSilkId.runOnUiThread {
                        authorisationSilkId.silkIdAuthDataLoader()
                    }
                }, 1500)
            }else{
                Log.e("bugFix", "Type is not done")
            }
        }

        // The type values differ, so at most one of these blocks runs per message.
        if (json.getString("type") == "done1") {

            val gson = Gson().fromJson(message, SilkIDResponseSaveUser::class.java)
            // A null or empty key is only logged, so any key stored earlier is kept.
            if (gson.data.key.isNullOrEmpty()){
                Log.e("bugFix", "silk id is empty")
            }else{
                SessionServerParam.setSilkIdKey(gson.data.key)
            }
        }

        if (json.getString("type") == "keydown") {

            val arrowDown = Gson().fromJson(message, ArrowDown::class.java)

            if (arrowDown.data == "ArrowDown") {
                Log.e("bugFix", "silk id arrow down")
                SessionServerParam.setArrowDown(arrowDown.data)
                authorisationSilkId.arrowDownListenerSilkId()
            }else{
                Log.e("bugFix", "silk id arrow down is empty")
            }
        }

        if (json.getString("type") == "back") {
            authorisationSilkId.backPress()
        }

    }
}
