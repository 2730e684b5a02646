/*
 * Static facade with a private constructor, so every call goes through the companion object. The
 * companion holds shared settings and forwards recording requests to Recording and live requests
 * to Live. The setters guard against negative values: assigning -5 to timeToShift stores 0, while
 * a negative assignment to retryCounter or connectionTimeoutMs is ignored and keeps the old value.
 * feedback and feedbackLive return early while the matching side reports that it is not
 * initialized. Otherwise they send a fixed healthy "Good" feedback for that side's current item to
 * balancerServiceUrl, which is set by setServiceUrl or by a direct write.
 */
package com.priletra.aqua.load.balancer

class AquaLoadBalancer private constructor () {
    companion object {
        /**
         * Volatile, so a write made on one thread is seen by other threads. The timeToShift
         * parameter of the recording getAvailable shadows this property and is the value that call
         * actually passes on.
         */
        @Volatile
        var timeToShift : Long = 0
            set(value) { field = if (value < 0) 0 else value}

        /**
         * Assigning a negative value is ignored, so retryCounter = -1 leaves it at 3.
         */
        var retryCounter : Int = 3
            set(value) { if (value >= 0) field = value; }

        var connectionTimeoutMs = 1000
            set(value) { if (value >= 0) field = value; }

        var balancerServiceUrl: String = ""

        fun setServiceUrl (url :String) {
            balancerServiceUrl = url
        }
        //Recording
        @Throws(NullPointerException::class)
        fun getAvailable(serviceUrl: String, contentId: Int, timeToShift: Long, aquaLoadBalancerCallback: AquaLoadBalancerCallback, vararg streamingProtocolList: StreamingProtocol) {
            // The spread operator passes the vararg array on as separate protocol arguments.
            Recording.get(serviceUrl, contentId, timeToShift, aquaLoadBalancerCallback, *streamingProtocolList)
        }
        @Throws(NullPointerException::class)
        fun nextAqua(feedback: AquaLoadBalancerFeedback): AquaItem? {
           return Recording.nextAqua(feedback)
        }

        //LiveModel
        @Throws(NullPointerException::class)
        fun loadAvailableLive(serviceUrl: String, listOfContentId: List<Int>, vararg streamingProtocolList: StreamingProtocol) {
           Live.loadAvailableLive(serviceUrl, listOfContentId, *streamingProtocolList)
        }
        @Throws(NullPointerException::class)
        fun getAvailable(contentId: Int, aquaLoadBalancerCallback: AquaLoadBalancerCallback) {
           Live.getAvailableLive(contentId, aquaLoadBalancerCallback)
        }

        /**
         * Live overload of nextAqua, which is keyed by contentId, unlike the recording overload
         * that takes only feedback.
         */
        fun nextAqua(contentId: Int, feedback: AquaLoadBalancerFeedback): AquaItem?  {
            return Live.nextLiveAqua(contentId, feedback)
         }

        fun getEarliestStart(contentId: Int):Long {
            return Live.getEarliestStart(contentId)
        }

        fun feedback(streamingProtocol:StreamingProtocol = StreamingProtocol.OTT) {
           if (Recording.isNotInitialized()) return
           Feedback.sendToServer(AquaLoadBalancerFeedback("Good", AquaStatus.HEALTHY, streamingProtocol),
                                             Recording.currentAquaItem,
                                             balancerServiceUrl)
        }

        fun feedbackLive(streamingProtocol:StreamingProtocol = StreamingProtocol.OTT) {
            if (Live.isNotInitialized()) return
            Feedback.sendToServer(AquaLoadBalancerFeedback("Good", AquaStatus.HEALTHY, streamingProtocol),
                                             Live.currentAquaItem,
                                             balancerServiceUrl)
        }
    }
}
