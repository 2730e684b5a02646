/*
 * Enumerates streaming protocols, each carrying a string value identical to its constant name.
 */
package com.priletra.aqua.load.balancer

enum class StreamingProtocol(val value: String) {
    OTT("OTT"),
    HTTP("HTTP"),
    HLS("HLS"),
    WSS("WSS"),
    WS("WS")
}
