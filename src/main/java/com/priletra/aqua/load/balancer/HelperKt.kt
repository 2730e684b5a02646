/*
 * Shared constants for request paths, JSON keys and HTTP headers, default refresh and connection
 * timeout values, and a factory for placeholder AquaItems. The constants are internal to the
 * module and are exposed to Java through the HelperKt class name.
 */
@file:JvmName("HelperKt")

package com.priletra.aqua.load.balancer

// requests
internal const val EMPTY_STRING = ""
internal const val POINT2 = ":"
internal const val DASH = "-"
internal const val T = "T"
internal const val NANO_SECONDS = ".000"

// request params
internal const val CHANNELS = "channels"
internal const val CHANNEL_ID = "channel_id"
internal const val AQUAS = "aquas/"
internal const val AQUAS_LIVE = "aquas/live"
/**
 * Appended directly after the service URL in Feedback.sendToServer.
 */
internal const val FEEDBACKS = "feedbacks/"
internal const val DATETIME = "datetime"
internal const val NAME = "name"
internal const val PROTOCOL = "protocol"
internal const val URI = "uri"
internal const val ERROR_STATUS = "errorStatus"
internal const val CAPABILITIES = "capabilities"
internal const val POST = "POST"
/**
 * Charset name given to InputStreamReader when the feedback reply is read.
 */
internal const val UTF8 = "utf-8"

internal const val Accept = "Accept"
internal const val ApplicationJson = "application/json"
/**
 * Sent as the request Content-Type, while the Accept header uses the plain variant without a
 * charset.
 */
internal const val ApplicationJson_UTF8 = "application/json; charset=utf-8"
internal const val Content_Type = "Content-Type"

internal const val DEFAULT_REFRESH_INTERVAL = 60000L // msec

internal const val CONNECTION_TIMEOUT_INCREASE_DELTA = 0.2

internal const val DEFAULT_CONNECTION_TIMEOUT= 1000 // msec

/**
 * Builds an AquaItem with only contentId, timeToShift and status set. With the defaults,
 * createEmptyAquaItem(5) gives contentId 5, a shift of 0 and UNKNOWN status.
 */
internal fun createEmptyAquaItem(contentId: Int, timeShift: Long=0L, status: AquaStatus=AquaStatus.UNKNOWN): AquaItem {
    return AquaItem().apply {
        this.contentId = contentId
        timeToShift = timeShift
        this.status = status
    }
}
