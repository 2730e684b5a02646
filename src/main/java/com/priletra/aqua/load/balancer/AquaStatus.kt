/*
 * Health states reported for an item; every state except HEALTHY carries its own name as its
 * value.
 */
package com.priletra.aqua.load.balancer

enum class AquaStatus(val value: String) {
    HEALTHY(""),
    UNKNOWN("UNKNOWN"),
    NO_DATA("NO_DATA"),
    NO_RECORDING("NO_RECORDING"),
    NETWORK_TIMEOUT("NETWORK_TIMEOUT"),
    CONNECTION_ERROR("CONNECTION_ERROR")
}
