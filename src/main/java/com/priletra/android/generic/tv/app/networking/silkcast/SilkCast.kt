/*
 * Keeps one shared proxy connection for the app in a companion object: the callback, the web
 * socket built on it, the latest pairData and the list of paired devices. connect creates the
 * callback before the socket, because the socket takes it as a constructor argument, and then
 * opens the socket unless it is already open. The send methods turn their argument into JSON with
 * Gson and send it only while the socket is open; otherwise the message is dropped and only the
 * log line remains. dismiss and reset clear the shared state, so the next connect starts over.
 */
package com.priletra.android.generic.tv.app.networking.silkcast

import com.google.gson.Gson
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Command
import com.priletra.android.tools.base.DisconnectTV
import com.priletra.android.tools.base.Error
import com.priletra.android.tools.base.PairData
import com.priletra.android.tools.base.PairResponse
import com.priletra.android.tools.base.Pairings
import com.priletra.android.tools.config.AppConfig

class SilkCast {
    companion object {
        var callback: SilkCastCallback? = null
            private set
        var webSocket: SilkCastWebSocket? = null
            private set
        var pairData: PairData? = null
        val pairDeviceList = ArrayList<Pairings>()

        fun connect() {
            try {
                val silkCastUrl = AppConfig.getSilkCastProxyUrl()
                // Order matters here: the socket needs a non-null callback. Because existing
                // instances are reused, a second call does not create a second socket.
                if (callback == null) callback = SilkCastCallback()
                if (webSocket == null) webSocket = SilkCastWebSocket(silkCastUrl, callback!!)
                webSocket?.let {
                    if (it.isOpen) Util.log("Connection to silk cast is already open ;)")
                    else {
                        Util.log("Trying to connect to silk cast proxy => $silkCastUrl")
                        it.connect()
                    }
                }
            } catch (e: Exception) {
                Util.log("Problem in SilkCast => connect => $e", Util.LogType.ERROR)
                // Any failure, such as an invalid URL thrown from the URI constructor, drops both
                // objects so the next connect rebuilds them.
                reset()
            }
        }

        fun isConnected() : Boolean {
            return webSocket?.isOpen ?: false
        }

        fun hasActiveDevices() : Boolean {
            try {
                if (pairDeviceList.size == 0) return false
                // A device counts as active when its connected flag is set; the empty check above
                // gives the same answer that any would.
                return pairDeviceList.any { it.connected }
            } catch (e: Exception) {}
            return false
        }

        fun getActiveDeviceCount() : Int {
            try {
                if (pairDeviceList.size == 0) return 0
                // For example, three pairings with two of them connected gives 2.
                return pairDeviceList.filter { it.connected }.size
            } catch (e: Exception) {}
            return 0
        }

        fun getFirstActiveDevice() : Pairings? {
            return pairDeviceList.firstOrNull { it.connected }
        }

        fun pairResponse(pairResponse: PairResponse) {
            try {
                val pairResponseJson = Gson().toJson(pairResponse)
                Util.log("Sending pairResponse => $pairResponseJson")
                // isOpen == true is false both when the socket is null and when it is closed, so
                // nothing is sent in either case.
                if (webSocket?.isOpen == true) webSocket?.send(pairResponseJson)
            } catch (e: Exception) {
                Util.log("Problem in SilkCast => pairResponse $e", Util.LogType.ERROR)
            }
        }

        fun sendCommand(command: Command) {
            try {
                val commandJson = Gson().toJson(command)
                Util.log("Sending command $commandJson")
                if (webSocket?.isOpen == true) webSocket?.send(commandJson)
            } catch (e: Exception) {
                Util.log("Problem in SilkCast => sendData $e", Util.LogType.ERROR)
            }
        }

        fun sendError(error: Error) {
            try {
                val commandJson = Gson().toJson(error)
                Util.log("Sending error $commandJson")
                if (webSocket?.isOpen == true) webSocket?.send(commandJson)
            } catch (e: Exception) {
                Util.log("Problem in SilkCast => sendError $e", Util.LogType.ERROR)
            }
        }

        fun disconnect(uuid: String) {
            try {
                if (webSocket?.isOpen == true) {
                    val json = Gson().toJson(DisconnectTV(uuid))
                    Util.log("Disconnecting paired device => $json")
                    webSocket?.send(json)
                }
            } catch (e: Exception) {
                Util.log("Problem in SilkCast => disconnect => $e", Util.LogType.ERROR)
            }
        }

        fun dismiss() {
            try {
                Util.log("Dismissing silk cast")
                // Closes only a socket that exists and is not yet closed; reset runs either way.
                if (webSocket?.isClosed == false) webSocket?.closeConnection(0, "")
                reset()
            } catch (e: Exception) {
                Util.log("Problem in SilkCast => disconnect => $e", Util.LogType.ERROR)
            }
        }

        /**
         * With reconnect true, the connection objects and pairData are dropped but the device list
         * survives, so pairings stay known across a reconnection; the default also clears the
         * list.
         */
        fun reset(reconnect: Boolean = false) {
            webSocket = null
            callback = null
            pairData = null
            if (reconnect) return
            pairDeviceList.clear()
        }
    }
}
