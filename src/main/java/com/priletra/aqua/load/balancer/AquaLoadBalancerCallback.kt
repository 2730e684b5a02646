/*
 * Contract for receiving balancer outcomes. onAquaBalancerResult gets a Result that pairs the
 * outcome with the live or recording source, plus an optional item and an optional Error.
 */
package com.priletra.aqua.load.balancer

interface AquaLoadBalancerCallback {
    enum class ResultType(val value: Int) {
        FAILED(0),
        SUCCESS(1),
        EMPTY(2)
    }

    enum class DataType(val value: Int) {
        LIVE(0),
        RECORDING(1),
    }

    class ErrorCode {
        companion object {
            const val SERVICE_CONNECTION_ERROR = 1000
            const val INCORRECT_JSON_SYNTAX = 1001
            const val UNKNOWN = 1002
        }
    }

    data class Result(val resultType: ResultType, val dataType: DataType)

    /**
     * code is an Int such as one of the ErrorCode constants, and exception may be null.
     */
    data class Error(val code: Int, val message: String, val exception: java.lang.Exception?)

    fun onAquaBalancerResult(result: Result, aqua: AquaItem? = null, error: Error? = null)
}
