/*
 * Feedback message and status for an item, with the streaming protocol defaulting to OTT.
 */
package com.priletra.aqua.load.balancer

data class AquaLoadBalancerFeedback(val message: String,
                                    val status: AquaStatus,
                                    val streamingProtocol: StreamingProtocol = StreamingProtocol.OTT)
