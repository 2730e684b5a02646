/*
 * Runs a remote login flow. retrieveRemoteLoginCode makes a fresh random secret, posts it with the
 * session id to the getcode endpoint, stores the returned code and hands it to an Authorisation
 * screen to show as a QR. startCodeCheck then runs a background loop that polls checkcode with the
 * same code and secret. When a credentials key arrives, the loop loads the user and tells the
 * screen on the UI thread. All state lives in the companion object and is shared across calls.
 * Cancelling futureTask is the only way to stop a poll early.
 */
package com.priletra.android.generic.tv.app.networking.kotlin

import android.app.Activity
import com.priletra.android.generic.tv.app.authorisation.Authorisation
import com.priletra.android.generic.tv.app.authorisation.Registration
import com.priletra.android.generic.tv.app.networking.http.ServerSignal
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam
import com.priletra.android.generic.tv.app.networking.http.UserServerParam
import com.priletra.android.tools.Net
import com.priletra.android.tools.Util
import com.priletra.android.tools.config.AppConfig
import java.security.SecureRandom
import java.util.concurrent.Future
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class RemoteLoginManager {
    companion object {
        /**
         * Code returned by the getcode request and polled through checkcode. It is cleared when a
         * new code is requested and set only on a successful response.
         */
        var code: String? = null
        /**
         * Holds the "key" value from a successful checkcode response. It is cleared when a new
         * code is requested and when stopChecker runs, and only this class can set it.
         */
        var credentialsKey: String? = null
            private set
        /**
         * Set when startCodeCheck runs, so the timeout is measured from the start of polling, not
         * from when the code was fetched.
         */
        private var checkStartTime = 0L
        /**
         * Screen that receives the poll callbacks. It is set by startCodeCheck and nulled by
         * stopChecker.
         */
        private var activity: Activity? = null
        /**
         * Handle to the polling task. The loop reads its cancelled flag between blocking steps so
         * that stopThread takes effect quickly.
         */
        private var futureTask: Future<Unit>? = null

        fun retrieveRemoteLoginCode(activity: Activity) {
            // Cancels any running poll before the secret and code it uses are replaced.
            stopThread()
            if (AppConfig.getRemoteLoginUrl() == null) {
                Util.log("Remote login url is empty, so QR code can not be retrieved!")
                return
            }
            doAsync {
                try {
                    // Resets everything first, so a failed request leaves code null and the UI
                    // step below skips generateQR.
                    credentialsKey = null
                    code = null
                    randomChars = ""
                    val random = SecureRandom()
                    // Runs 16 times, picking one of 26 letters each time, so the secret is 16
                    // uppercase letters.
                    for (i in 0..15) {
                        randomChars += "ABCDEFGHIJKLMNOPQRSTUVWXYZ"[random.nextInt(26)]
                    }
                    Util.log("Setting up Remote login Manager  ...")

                    val conn = Net.getHttpsURLConnection(AppConfig.getRemoteLoginUrl() + "/getcode/" + SessionServerParam.getSessionId())
                    if (conn != null) {
                        conn.requestMethod = "POST"
                        // run sends the same header, so polling works only with the secret made
                        // here.
                        conn.setRequestProperty("x-priletra-login-secret", randomChars )
                        val result = Net.getStringFromHttpsConnection(conn)
                        Util.log("RemoteLoginManager Result => $result")
                        // A missing "code" field throws, the error is logged and code stays null.
                        code = JSONObject(result).getString("code")
                    }
                } catch (e: Exception) {
                    Util.log("Problem, while trying to get remote login code: $e")
                }
                uiThread {
                    if (code != null) {
                        // Only an Authorisation screen gets the QR; any other activity is silently
                        // ignored.
                        when (activity) {
                            is Authorisation -> activity.generateQR(code!!)
                        }
                    }
                }
            }
        }

        /**
         * Needs code to be set first by retrieveRemoteLoginCode, since run builds its URL from it.
         */
        fun startCodeCheck(activity: Activity) {
            checkStartTime = System.currentTimeMillis()
            this.activity = activity
            run()
        }

        fun stopChecker() {
            activity = null
            stopThread()
            credentialsKey = null
        }

        private fun stopThread() {
            futureTask?.cancel(true)
        }

        /**
         * Polls checkcode until a result, a timeout or cancellation arrives, then reports on the
         * UI thread.
         */
        fun run() {
            // The cancelled checks inside the task read this field, so it must point at the task
            // being started.
            futureTask = null
            futureTask = doAsync {
                try {
                    while (true) {
                        if (futureTask?.isCancelled == true) {
                            return@doAsync
                        }
                        Util.log("Checking Remote login Manager code: $code")
                        val conn = Net.getHttpsURLConnection(AppConfig.getRemoteLoginUrl() + "/checkcode/" + code)
                        if (futureTask?.isCancelled == true) {
                            return@doAsync
                        }
                        if (conn != null) {
                            conn.requestMethod = "GET"
                            conn.setRequestProperty("x-priletra-login-secret", randomChars )
                            if (futureTask?.isCancelled == true) {
                                return@doAsync
                            }
                            conn.connect()
                            if (futureTask?.isCancelled == true) {
                                return@doAsync
                            }
                            val responseCode = conn.responseCode
                            val checkTime = System.currentTimeMillis() - checkStartTime
                            Util.log("response code and message => ${responseCode} , ${conn.responseMessage} => Check time: $checkTime")
                            // A 410 or 404, or 168000 ms elapsed since startCodeCheck, ends the
                            // poll as a timeout. With a 500 ms interval that is at most about 336
                            // polls.
                            if (responseCode == 410 || responseCode == 404 || checkTime >= REMOTE_LOGIN_CODE_TIMEOUT) {
                                uiThread {
                                    try {
                                        // The task may be cancelled between posting and running,
                                        // so the check is repeated here.
                                        if (futureTask?.isCancelled == true) {
                                            return@uiThread
                                        }
                                        (activity as Authorisation).remoteLoginCodeTimeOut()
                                    } catch (e: Exception) {
                                        Util.log("Problem, while trying to call remoteLoginCodeTimeOut => $e")
                                    }
                                }
                                return@doAsync
                            } else if (responseCode != 304) {
                                if (futureTask?.isCancelled == true) {
                                    return@doAsync
                                }
                                // Any status other than 304 is treated as success, and its body
                                // must contain "key".
                                val result = Net.getStringFromHttpsConnection(conn)
                                Util.log("RemoteLoginManager check Result received")
                                credentialsKey = JSONObject(result).getString("key")

                                // Loads user data and status on this background thread, before the
                                // screen is told.
                                var userServerParams: UserServerParam = UserServerParam(activity, ServerSignal.LOGIN_USER)
                                userServerParams.loadUserData()
                                userServerParams.loadUserStatus(null)
                                if (futureTask?.isCancelled == true) {
                                    return@doAsync
                                }
                                // Leaving the loop with break reaches the UI block below; the
                                // return paths skip it.
                                break
                            } else {
                                // 304: keep polling
                                if (futureTask?.isCancelled == true) {
                                    return@doAsync
                                }
                                // If cancel(true) interrupts this sleep, the exception is caught
                                // below, and the UI block still runs with credentialsKey possibly
                                // null.
                                Thread.sleep(REMOTE_LOGIN_CODE_CHECKER_INTERVAL)
                            }
                        }
                    }
                } catch (e: Exception) {
                    Util.log("Problem, while trying to check remote login code: $e")
                }
                uiThread {
                    try {
                        if (futureTask?.isCancelled == true) {
                            return@uiThread
                        }
                        // Stays null after an error or a failed parse, so nothing is reported.
                        if (credentialsKey != null) {
                            Util.log("Checking Remote login UI thread")
                            // Any activity that is not an Authorisation is cast to Registration.
                            when (activity) {
                                is Authorisation -> {
                                    if (futureTask?.isCancelled == true) {
                                        return@uiThread
                                    }
                                    (activity as Authorisation).remoteLoginHappened()
                                }
                                else -> {
                                    if (futureTask?.isCancelled == true) {
                                        return@uiThread
                                    }
                                    (activity as Registration).remoteRegistrationHappened()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Util.log("Problem, while checking remote login code: $e")
                    }
                }
            }
        }
    }
}
