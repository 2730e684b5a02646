/*
 * Mutable holder for a service URL, content ids and streaming protocols, whose lateinit fields
 * throw if read before being set.
 */
package com.priletra.aqua.load.balancer

class LiveParams {
    internal lateinit var serviceUrl: String
    internal lateinit var listOfContentId: List<Int>
    internal lateinit var streamingProtocolList: Array<StreamingProtocol>
}
