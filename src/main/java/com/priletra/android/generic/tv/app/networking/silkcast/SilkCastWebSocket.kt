/*
 * Wraps a WebSocket client that passes proxy messages to SilkCastCallback and reconnects after
 * failures. Incoming text is parsed as JSON and dispatched by its command field. Helper holds a
 * shared open flag and an error counter: onOpen sets the flag and zeroes the counter, while an
 * abnormal close clears the flag and starts a retry loop on the main thread that runs until the
 * flag is set again. onError asks for a reconnect only for two kinds of failure.
 */
package com.priletra.android.generic.tv.app.networking.silkcast

import android.os.Handler
import android.os.Looper

import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.tools.Util

import java.net.URI
import java.net.UnknownHostException

import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject

class SilkCastWebSocket(url: String, private val callback: SilkCastCallback) : WebSocketClient(URI(url)) {
    /**
     * Bound to the main looper, so the retry runnables run on the UI thread rather than on the
     * socket thread.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun onOpen(handshakedata: ServerHandshake) {
        Helper.setIsWebSocketOpen(true)
        Helper.setWebSocketErrorMsgCounter(0)
        callback.connected()
    }

    /**
     * Null text, text without a command field and unknown command values are ignored; text that is
     * not valid JSON throws inside the try and is only logged.
     */
    override fun onMessage(message: String?) {
        try {
            Util.log("SilkCastWebSocket => onMessage => $message")
            if (message == null) return
            val json = JSONObject(message)
            if (json.has("command")) {
                when (json.getString("command")) {
                    "pair" -> callback.pairRequest(json)
                    "created" -> callback.pairDataRetrieved(json)
                    "reconnected" -> callback.reconnected(json)
                    "play" -> callback.action(json)
                    "error" -> callback.error(json)
                }
            }
        } catch (e: Exception) {
            Util.log("Problem in SilkCastWebSocket => onMessage $e", Util.LogType.ERROR)
        }
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        Util.log("SilkCastWebSocket => onClose => code[$code]   reason[$reason]   remote[$remote]")
        // Only this close code starts the retry loop; closes with other codes, including the one
        // sent by SilkCast.dismiss, start nothing.
        if (code == 1006) { // abnormal closure
            Helper.setIsWebSocketOpen(false)

            //Reconnect
            try {
                val webSocketReconnect = object : Runnable {
                    override fun run() {
                        // Each run reposts itself after 5000 ms while the flag stays false, and
                        // onOpen setting it true ends the loop at the next check. The counter
                        // grows by one per run: at 5 s it is 1 and at 10 s it is 2, both calling
                        // reconnect(false); at 15 s it is 3 and reconnect(true) is called once;
                        // later runs go back to false because the check is for equality.
                        if (Helper.getIsWebSocketOpen() == false) {
                            Helper.setWebSocketErrorMsgCounter(Helper.getWebSocketErrorMsgCounter().plus(1))
                            Util.log("SilkCastWebSocket => onClose => Trying to reconnect every 5 sec")

                            if (Helper.getWebSocketErrorMsgCounter() == 3) {
                                callback.reconnect(true)
                                Util.log("SilkCastWebSocket => onClose => Error Message Appeared")

                            } else callback.reconnect(false)

                            handler.postDelayed(this, 5000)
                        } else {
                            Util.log("SilkCastWebSocket => onClose => webSocket successfully Reconnected")
                        }
                    }

                }
                handler.postDelayed(webSocketReconnect, 5000)
            } catch (ex: Exception) {
                Util.log("WebSocket Reconnect Error $ex")
            }
        }
    }

    override fun onError(e: java.lang.Exception?) {
        Util.log("SilkCastWebSocket => onError => ${e?.toString()}")
        try {
            // Matches on the exception message text, so this branch depends on the exact wording
            // of the I/O error.
            if (e?.message?.contains("I/O error during system call, Software caused connection abort") == true) {
                Util.log("SSl exception, trying to reconnect")
                callback.reconnect(false)
                return
            }

            // Errors matching neither check are only logged and request no reconnect.
            if (e is UnknownHostException) {
                Util.log("UnknownHostException, trying to reconnect")
                callback.reconnect(false)
                return
            }
        } catch (e: java.lang.Exception) {
            Util.log("Problem himself in SilkCastWebSocket => onError => $e")
        }
    }
}
