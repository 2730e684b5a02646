/*
 * Posts one feedback record to the balancer's feedbacks endpoint on an IO coroutine launched in
 * GlobalScope, so the caller never waits and gets no result back. The body is a JSON array with
 * one object holding the item's name, the feedback's streaming protocol, the item's URI for that
 * protocol and the error status value. At most two attempts are made. JsonSyntaxException,
 * UnknownHostException and FileNotFoundException end the loop at once, while any other exception
 * uses up an attempt and retries. Every outcome is only logged.
 */
package com.priletra.aqua.load.balancer

import com.google.gson.JsonSyntaxException
import com.priletra.android.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException

class Feedback {
    companion object {
        fun sendToServer(feedback: AquaLoadBalancerFeedback, aquaItem: AquaItem?, serviceUrl: String) {

            // A null item leaves nothing to report, so no coroutine is started.
            if (aquaItem == null) return

            // Try the POST at most 2 times; only unexpected errors are retried

            GlobalScope.launch(Dispatchers.IO) {
                // i counts failed generic attempts: the loop runs while i is 0 or 1, so a second
                // generic failure sets i to 2 and ends it.
                var i = 0
                while (i <= 1) {
                    var conn: HttpURLConnection? = null
                    try {
                        // Cancellation is checked before connecting, before writing and before
                        // reading, so a cancelled job stops at the next of these steps.
                        if (!isActive) return@launch

                        // serviceUrl is joined to FEEDBACKS with no separator, so any slash
                        // between them has to come from serviceUrl itself.
                        val url = URL("$serviceUrl$FEEDBACKS")
                        Logger.log("Trying(${i+1}) to send feedback to server: $url", toServer = true, Logger.Level.INFO, Logger.Tag.MIDDLEWARE)

                        conn = (url.openConnection() as HttpURLConnection).apply {
                            requestMethod = POST
                            setRequestProperty(Content_Type, ApplicationJson_UTF8)
                            setRequestProperty(Accept, ApplicationJson)
                            // The read timeout uses the same value as the connect timeout.
                            connectTimeout = AquaLoadBalancer.connectionTimeoutMs
                            readTimeout = AquaLoadBalancer.connectionTimeoutMs
                            doOutput = true
                        }

                        val jsonParams = JSONArray().apply {
                            JSONObject().apply {
                                put(NAME, aquaItem.name)
                                put(PROTOCOL, feedback.streamingProtocol)
                                // The URI is looked up in the item's protocols by the protocol's
                                // value rather than by the protocol object.
                                put(URI, aquaItem.protocols[feedback.streamingProtocol.value])
                                put(ERROR_STATUS, feedback.status.value)
                            }.also {
                                // The filled object is stored at index 0 of the enclosing array,
                                // so the request body is a one-element JSON array.
                                put(0, it)
                            }
                        }.toString()


                        Logger.log("feedback post params: $jsonParams", level = Logger.Level.DEBUG)
                        val input = jsonParams.toByteArray(Charsets.UTF_8)

                        if (!isActive) return@launch

                        // send post
                        conn.outputStream.use { os -> os.write(input, 0, input.size) }

                        // here we read reply from server
                        if (!isActive) return@launch

                        val builder = StringBuilder()
                        // Reading the input stream is what waits for the reply. For a 404 status
                        // HttpURLConnection throws FileNotFoundException here, which ends the loop
                        // without a retry.
                        BufferedReader(InputStreamReader(conn.inputStream, UTF8)).use { br ->
                            var responseLine: String?
                            while (br.readLine().also { responseLine = it } != null) {
                                // Each line is trimmed of leading and trailing characters up to
                                // space and appended with no separator, so the logged reply is a
                                // single line.
                                builder.append(responseLine!!.trim { it <= ' ' })
                            }
                        }

                        Logger.log("Balancer server response to feedback: $builder", toServer = true, Logger.Level.INFO, Logger.Tag.MIDDLEWARE)

                        // break if there is not exception caught
                        break

                    } catch (e: JsonSyntaxException) {
                        logProblem(e)
                        break // even we have exception there is no need to try more
                    } catch (e: UnknownHostException) {
                        logProblem(e)
                        break // even we have exception there is no need to try more
                    } catch (e: FileNotFoundException) {
                        // no need to try more
                        logProblem(e)
                        break
                    } catch (e: Exception) {
                        // Any other exception, such as a socket timeout, uses up an attempt, and
                        // the finally block disconnects before the next try.
                        logProblem(e)
                        // increment the count and
                        // retry sending feedback to server
                        i++
                    } finally {
                        // Runs after every attempt, including the break and return paths, so each
                        // opened connection is released.
                        conn?.disconnect()
                    }
                }
            }
        }

        /**
         * Shared by all four catch branches, so every failure is logged the same way at WARN and
         * forwarded to the server.
         */
        private fun logProblem(e: Exception) {
            Logger.log("Problem , while trying to send feedback to server: $e", toServer = true, Logger.Level.WARN, Logger.Tag.MIDDLEWARE)
        }
    }
}
