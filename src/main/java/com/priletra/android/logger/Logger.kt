/*
 * Writes messages to the Android console and can also queue chosen messages for upload to a
 * server, with all state held in a companion-object singleton. log() prints through the Log call
 * that matches the level, then collectLogs passes messages marked for the server to LogCollector,
 * but only for tags that the current LogConfig allows. setConfig stores the config and starts or
 * cancels one background loop on the IO dispatcher. That loop regularly empties LogCollector.data,
 * puts any earlier failed batch in front of it and POSTs the text. Until setConfig has run once,
 * nothing is queued, because the tag check returns false.
 */
package com.priletra.android.logger

import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Logger {

    companion object {

        /**
         * The upload loop from pushLogsToServer; a new loop replaces it only when none exists or
         * it is no longer active.
         */
        lateinit var job: Job

        var serverParams: ServerParams? = null
        private lateinit var logConfig: LogConfig

        var disableAllLogs = false

        var enableServerLogs = true
        var enableConsoleLogs = true

        /**
         * Used as both the connect and the read timeout of every upload, 1000 ms by default; the
         * setter ignores zero or negative values.
         */
        var connectionTimeOutMs = TimeUnit.SECONDS.toMillis(1).toInt()
            set(value) {
                if (value > 0) {
                    field = value
                }
            }
        /**
         * Number of send attempts per loop pass; with the default 2, counter takes the values 0
         * and 1. Non-positive values are ignored.
         */
        var retryCounter: Int = 2
            set(value) {
                if (value > 0) {
                    field = value
                }
            }

        var maxLogCount = 2000

        /**
         * Initialise Logger with the device parameters, only if they were not set before.
         *
         * @param appVersionName: App version Name
         * @param mac: MAC address of device
         * @param deviceId: Unique deviceId
         */
        fun setup(appVersionName: String, mac: String, deviceId: String) = run {
            // Only the first call has an effect; later calls keep the parameters that were stored
            // first.
            if (serverParams == null) {
                serverParams = ServerParams(appVersionName, mac, deviceId)
            }
        }

        fun setSessionId(sessionId: String) {
            // Does nothing if setup has not run yet, because serverParams is still null.
            serverParams?.sessionId = sessionId
        }

        /**
         * Wrapper function of Log.d/e/w/i function with optional collection of the log
         * for sending to server
         *
         * @param text: Text data
         * @param toServer: If this flag is true, the log is collected to be sent to server
         * @param level: Log Level
         * @param tag: Log Tag
         */
        fun log(text: String?, toServer: Boolean = false, level: Level = Level.DEBUG, tag: Tag = Tag.DEFAULT): Unit =
                run {
                    // This flag turns off both the console output and server collection.
                    if (disableAllLogs) return@run
                    if (text == null) return@run
                    try {
                        if (enableConsoleLogs) {
                            when (level) {
                                Level.DEBUG -> Log.d(tag.value, text)
                                Level.INFO -> Log.i(tag.value, text)
                                Level.WARN -> Log.w(tag.value, text)
                                Level.ERROR -> Log.e(tag.value, text)
                                Level.ASSERT -> Log.wtf(tag.value, text)
                            }
                        }
                        if (enableServerLogs) {
                            collectLogs(toServer, level, tag, text)
                        }
                    } catch (e: Exception) {
                        // Exceptions from Log or from queuing are logged here and never reach the
                        // caller.
                        Log.e(tag.value, "Problem in Logger log: $e")
                    }
                }

        private fun collectLogs(toServer: Boolean, level: Level, tag: Tag, text: String) = run {
            if (toServer && checkIfLogTagIsAllowed(tag)) {
                // LogCollector.add runs on its own GlobalScope coroutine, so the caller never
                // waits for it.
                GlobalScope.launch {
                    LogCollector.add(level, tag, text)
                }
            }
        }

        private fun checkIfLogTagIsAllowed(tag: Tag) = run {
            if (::logConfig.isInitialized) {
                // A null or empty tag list admits every tag. For example, tags ["PlayerBALANCER"]
                // admit only Tag.PLAYER.
                logConfig.isEnabled && (logConfig.tags.isNullOrEmpty() || logConfig.tags!!.contains(tag.value))
            } else false
        }

        /**
         * LogConfig Instance will be updated by the client if he/she wants to change url or enable/disable logs
         *
         * @param logConfig: LogConfig instance
         */
        fun setConfig(logConfig: LogConfig) = run {
            if (disableAllLogs) return@run
            // The config gives the interval in seconds and the loop needs milliseconds, so 5
            // becomes 5000. The object passed in is changed in place.
            logConfig.refreshInterval =
                TimeUnit.SECONDS.toMillis(logConfig.refreshInterval.toLong()).toInt()
            // The running loop reads this field on each pass, so a new URL or interval applies
            // from its next pass without a restart.
            Logger.logConfig = logConfig
            if (logConfig.isEnabled) {
                if (!::job.isInitialized || !job.isActive) {
                    // A cancelled loop still finishing its send is awaited before the next starts.
                    job = pushLogsToServer(if (::job.isInitialized) job else null)
                }
            } else {
                if (::job.isInitialized) {
                    // The loop stops at its next isActive check or delay. A send that is already
                    // under way still finishes.
                    job.cancel()
                }
            }
        }

        /**
         * This function will push gathered logs to server
         */
        private fun pushLogsToServer(previous: Job? = null) = GlobalScope.launch(Dispatchers.IO) {
            // Awaited even if this loop is cancelled meanwhile, so two loops never overlap.
            withContext(NonCancellable) { previous?.join() }
            while (isActive) {
                if (LogCollector.data.isNotEmpty()) {
                    // After a successful send, break ends the retries. After a failure, the next
                    // attempt opens a new connection and sends the saved failedData together with
                    // anything queued since.
                    for (counter in 0 until retryCounter) {
                        var dataStringBuilder: StringBuilder? = null
                        try {
                            Helper.log("Trying($counter) to send log data to server: ${logConfig.logUrl}")

                            val url =
                                URL(logConfig.logUrl)
                            val con = url.openConnection() as HttpURLConnection
                            con.requestMethod = POST

                            con.connectTimeout = connectionTimeOutMs
                            con.readTimeout = connectionTimeOutMs

                            con.doOutput = true
                            dataStringBuilder = StringBuilder()

                            // The entries are copied into the batch and the list is cleared while
                            // holding the list's lock, so every entry goes into exactly one batch.
                            synchronized(LogCollector.data) {
                                for (line in LogCollector.data) {
                                    dataStringBuilder.append(line).append(NEW_LINE)
                                }
                                LogCollector.data.clear()
                            }

                            // Earlier failed logs are sent first, followed by the new ones
                            if (LogCollector.failedData != null) {
                                // The failed batch is extended in place, so older lines come
                                // before the new ones in a single body.
                                dataStringBuilder = LogCollector.failedData!!.append(dataStringBuilder)
                                LogCollector.failedData = null
                            }

                            val input = dataStringBuilder.toString().toByteArray()
                            con.outputStream.use { os ->
                                os.write(input, 0, input.size)
                            }

                            // The reply is read to the end but never used. Reading the input
                            // stream makes the request complete, and HttpURLConnection throws here
                            // for error statuses, which sends control to the retry path.
                            val response = StringBuilder()
                            BufferedReader(
                                InputStreamReader(
                                    con.inputStream,
                                    UTF8
                                )
                            ).use { reader ->
                                while (true) {
                                    response.append(reader.readLine()?.trim() ?: break)
                                }
                            }
                            break
                        } catch (e: Exception) {
                            Helper.log("Problem, while trying to send logs to server: $e")

                            // This is null when the failure happened before the batch was built,
                            // for example on a bad URL. In that case the queued lines are still in
                            // LogCollector.data.
                            if (dataStringBuilder != null) {
                                // An oversized batch is dropped as a whole instead of being kept
                                // for recovery.
                                if (dataStringBuilder.length > MAX_RECOVERY_BUFFER) {
                                    Helper.log("Logs which were failed to send to server, exceeded max recovery buffer(1000000), so discarding old logs to save space")
                                } else {
                                    Helper.log("Saving logs to recover on next send")
                                    LogCollector.failedData = dataStringBuilder
                                }
                            }
                        }
                    }
                }
                // Waits the interval in milliseconds. This is also the point where cancelling the
                // loop takes effect.
                delay(logConfig.refreshInterval.toLong())
            }
        }

    }

    /**
     * value is used as the Logcat tag, and it is also the string that LogConfig.tags is matched
     * against.
     */
    enum class Tag(val value: String) {
        QARVALOGGER("QARVALOGGERBALANCER"),
        DEFAULT("PriletraBALANCER"),
        DASHBOARD("DashboardBALANCER"),
        PLAYER("PlayerBALANCER"),
        CLIENT_LIB("ClientLibBALANCER"),
        MIDDLEWARE("MiddlewareBALANCER");
    }

    /**
     * value holds the matching android.util.Log priority constant.
     */
    enum class Level(val value: Int, val strValue: String) {
        DEBUG(Log.DEBUG, "DEBUG"),
        INFO(Log.INFO, "INFO"),
        WARN(Log.WARN, "WARN"),
        ERROR(Log.ERROR, "ERROR"),
        ASSERT(Log.ASSERT, "ASSERT");
    }

    /**
     * Fields default to empty strings; sessionId is normally filled in later through setSessionId.
     */
    class ServerParams(
        var appVersionName: String = "",
        var mac: String = "",
        var deviceId: String = "",
        var sessionId: String = ""
    )
}
