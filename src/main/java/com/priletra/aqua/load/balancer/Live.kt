/*
 * Fetches a JSON description of the live aquas available per channel, parses it with Gson into one
 * of two models, and answers which aqua a channel should play. The request is an HTTP POST whose
 * JSON body lists channel ids and protocol values. loadAvailableLive stores the parameters and
 * body and runs the first fetch on the calling thread. Each fetch then posts the companion on a
 * main-looper Handler, whose run launches the next fetch on the IO dispatcher, so refreshes repeat
 * at the interval the response gives. getAvailableLive and nextLiveAqua read the data under the
 * companion lock and keep, per channel, a selected index and a set of excluded aqua ids, both
 * wiped on every parse.
 */
package com.priletra.aqua.load.balancer

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.priletra.android.logger.Logger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no instance state; the private constructor leaves the companion as the single shared
 * holder of all data.
 */
internal class Live private constructor() {
    /**
     * Implements Runnable so refreshHandler can post the companion itself as the refresh tick.
     */
    companion object : Runnable {
        /**
         * Parsed response in the LiveAqua format; wherever both models could be set, this one is
         * checked first.
         */
        @Volatile
        private var availableAquas: LiveAqua? = null

        /**
         * Parsed response in the LiveAquaOld format, where a channel maps straight to a list of
         * aqua ids instead of a ChannelItem.
         */
        @Volatile
        private var availableAquasOld: LiveAquaOld? = null

        /**
         * Set by loadAvailableLive; run() and findCurrAquaIndex read it, so they rely on that call
         * having happened first.
         */
        @Volatile
        lateinit var liveParams: LiveParams

        /**
         * Aqua handed out most recently; getAvailableLive and nextLiveAqua overwrite its contentId
         * and id, and nextLiveAqua uses it for feedback and exclusion.
         */
        @Volatile
        var currentAquaItem: AquaItem? = null

        /**
         * Handler on the main looper; removeCallbacksAndMessages(null) in loadAvailableLive drops
         * any pending refresh tick.
         */
        private val refreshHandler = Handler(Looper.getMainLooper())

        /**
         * Maps a content id to the position currently selected in that channel's aqua id list; -1
         * means none, so the next increment lands on 0.
         */
        @Volatile
        private var selectedAquaMap = mutableMapOf<Int, Int>()

        /**
         * Maps a content id to aqua ids that reported a connection error; getAquaId skips them
         * until the next parse clears the map.
         */
        @Volatile
        var excludedAquas: MutableMap<Int, MutableSet<String>> = mutableMapOf()

        /**
         * Request body built once per loadAvailableLive and resent unchanged by every retry and
         * refresh.
         */
        @Volatile
        private lateinit var postParam: ByteArray

        /**
         * Last fetch failure; cleared after a successful parse and reported by getAvailableLive
         * while no data is loaded.
         */
        @Volatile
        private var error: AquaLoadBalancerCallback.Error? = null

        /**
         * True until loadAvailableLive has run once.
         */
        fun isNotInitialized(): Boolean {
            return !::liveParams.isInitialized
        }

        /**
         * Coroutine of the latest refresh fetch; only run() assigns it, so it stays uninitialized
         * until the first tick.
         */
        @Volatile
        internal lateinit var task: Job

        /**
         * Bumped by each loadAvailableLive; fetchData captures it at start and compares it before
         * storing data or scheduling a refresh.
         */
        @Volatile
        private var loadGeneration = 0

        /**
         * Restarts loading for new parameters. It drops the pending tick and cancels the running
         * refresh coroutine before bumping the generation, so neither can install stale data, then
         * fetches synchronously on the calling thread.
         */
        fun loadAvailableLive(
            serviceUrl: String,
            listOfContentId: List<Int>,
            vararg streamingProtocolList: StreamingProtocol
        ) {

            refreshHandler.removeCallbacksAndMessages(null)
            if (::task.isInitialized)
                task.cancel()
            loadGeneration++
            liveParams = LiveParams().apply {
                this.serviceUrl = serviceUrl
                this.listOfContentId = listOfContentId
                // Copies the vararg into a new array; findCurrAquaIndex reads its first element.
                this.streamingProtocolList = arrayOf(*streamingProtocolList)
            }
            val postJson = generatePostParam(listOfContentId, * streamingProtocolList)
            Logger.log(
                "Live aqua load balancer post params: $postJson",
                false,
                Logger.Level.INFO,
                Logger.Tag.MIDDLEWARE
            )
            // Encoded as UTF-8, Kotlin's default for toByteArray without a charset.
            postParam = postJson.toByteArray()
            fetchData(serviceUrl, AquaLoadBalancer.connectionTimeoutMs)
        }

        /**
         * Makes at most AquaLoadBalancer.retryCounter attempts; a counter of zero makes no request
         * and only schedules a refresh. oldAquaSwitch picks the model: true parses LiveAqua, false
         * LiveAquaOld.
         */
        internal fun fetchData(serviceUrl: String, connectionTimeout: Int) {
            var currentConnectionTimeout = connectionTimeout
            // Captured once so that a loadAvailableLive running meanwhile is noticed after the
            // response arrives.
            val generation = loadGeneration
            var oldAquaSwitch = true
            val numberOfRetries = AquaLoadBalancer.retryCounter
            for (currentRetryCounter in 0 until numberOfRetries) {
                try {
                    // Interrupt checks between steps end the call without setting error or
                    // scheduling a refresh.
                    if (Thread.currentThread().isInterrupted) {
                        return
                    }
                    Logger.log(
                        "Trying ($currentRetryCounter) to load available live aquas from url: $serviceUrl",
                        true, Logger.Level.INFO, Logger.Tag.MIDDLEWARE
                    )
                    // A new connection is opened for each attempt; its streams are closed by use
                    // blocks.
                    val connection =
                        URL(serviceUrl).openConnection() as HttpURLConnection
                    connection.apply {
                        requestMethod = POST
                        setRequestProperty(Content_Type, ApplicationJson_UTF8)
                        setRequestProperty(Accept, ApplicationJson)
                        // The timeouts start at the given value and grow after each timeout,
                        // e.g. 10000 -> 12000 -> 14400 ms.
                        connectTimeout = currentConnectionTimeout
                        readTimeout = currentConnectionTimeout
                        // Needed so the request body can be written to the output stream.
                        doOutput = true
                    }

                    if (Thread.currentThread().isInterrupted) {
                        return
                    }

                    // Writing the body sends the request; an HTTP error status shows up as an
                    // IOException when inputStream is read below and lands in the generic catch.
                    connection.outputStream.use {
                        it.write(postParam, 0, postParam.size)
                    }

                    if (Thread.currentThread().isInterrupted) {
                        return
                    }

                    val response = StringBuilder()
                    BufferedReader(
                        InputStreamReader(connection.inputStream, UTF8)
                    ).use { br ->
                        var responseLine: String?
                        while (br.readLine().also { responseLine = it } != null) {
                            // Lines are trimmed and joined without separators, so the body becomes
                            // one compact string before parsing.
                            response.append(responseLine!!.trim { it <= ' ' })
                        }
                    }

                    Logger.log(
                        "Available live aqua json data was retrieved",
                        true, Logger.Level.INFO, Logger.Tag.MIDDLEWARE
                    )
                    Logger.log(
                        "Available live aqua json data: $response",
                        true, Logger.Level.DEBUG, Logger.Tag.MIDDLEWARE
                    )

                    if (Thread.currentThread().isInterrupted) {
                        return
                    }

                    // A newer loadAvailableLive took over; its own fetch owns the data and the
                    // refresh chain.
                    if (generation != loadGeneration) {
                        return
                    }
                    // A parse failure throws JsonSyntaxException here, which the catch below turns
                    // into a retry with the other format.
                    initData(response, oldAquaSwitch)
                    // The next tick is scheduled before error is cleared; both happen only after
                    // data was stored.
                    setupDataRefresh()
                    error = null
                    return
                } catch (e: UnknownHostException) {
                    // An unresolved host ends the loop at once, with no retry and no refresh
                    // scheduled.
                    error = AquaLoadBalancerCallback.Error(
                        AquaLoadBalancerCallback.ErrorCode.SERVICE_CONNECTION_ERROR, "Problem, while trying" +
                                " to fetch available live aqua", e
                    )
                    Logger.log(
                        "Problem, while trying to fetch available live aqua: $e",
                        true, Logger.Level.ERROR, Logger.Tag.MIDDLEWARE
                    )
                    return
                } catch (e: SocketTimeoutException) {
                    error = AquaLoadBalancerCallback.Error(
                        AquaLoadBalancerCallback.ErrorCode.SERVICE_CONNECTION_ERROR, "Problem, while trying" +
                                " to fetch available live aqua", e
                    )
                    Logger.log(
                        "Problem, while trying to fetch available live aqua: $e",
                        false, Logger.Level.ERROR, Logger.Tag.MIDDLEWARE
                    )
                    // The larger timeout lasts only for the remaining attempts of this call; the
                    // next refresh starts again from AquaLoadBalancer.connectionTimeoutMs.
                    val previousConnectionTimeout = currentConnectionTimeout
                    currentConnectionTimeout += (currentConnectionTimeout * CONNECTION_TIMEOUT_INCREASE_DELTA).toInt()
                    Logger.log(
                        "Increasing current($previousConnectionTimeout ms) connection timeout by 20%" +
                                " (" + currentConnectionTimeout + "ms)", true, Logger.Level.WARN
                    )
                } catch (e: JsonSyntaxException) {
                    // retry parsing the response with the other data format
                    oldAquaSwitch = !oldAquaSwitch
                    // If neither format parses, attempts alternate between them; with three
                    // retries the order is LiveAqua, LiveAquaOld, LiveAqua.
                    error = AquaLoadBalancerCallback.Error(
                        AquaLoadBalancerCallback.ErrorCode.INCORRECT_JSON_SYNTAX, "Problem, while trying" +
                                " to fetch available live aqua", e
                    )
                    Logger.log(
                        "Problem, while trying to fetch available live aqua: $e",
                        true, Logger.Level.ERROR, Logger.Tag.MIDDLEWARE
                    )
                } catch (e: Exception) {
                    // Any other failure, such as an HTTP error status, is recorded and retried
                    // with the same timeout and format.
                    error = AquaLoadBalancerCallback.Error(
                        AquaLoadBalancerCallback.ErrorCode.UNKNOWN, "Problem, while trying" +
                                " to fetch available live aqua", e
                    )
                    Logger.log(
                        "Problem, while trying to fetch available live aqua: $e",
                        true, Logger.Level.ERROR, Logger.Tag.MIDDLEWARE
                    )
                    Logger.log(
                        "Will trying to fetch available live aqua again",
                        true, Logger.Level.INFO
                    )
                }
            }
            // Retries are used up: the last error stays in error and a refresh is still scheduled,
            // unless a newer load started.
            if (generation != loadGeneration) {
                return
            }
            setupDataRefresh()
        }

        /**
         * Schedules run() after the interval the loaded data gives; every fetch that keeps its
         * generation ends here, which is what keeps the refresh chain going.
         */
        private fun setupDataRefresh() {
            if (Thread.currentThread().isInterrupted) {
                return
            }

            // refreshInterval is in seconds, so 30 becomes 30000 ms; LiveAqua wins when both
            // models are loaded, and DEFAULT_REFRESH_INTERVAL is used as milliseconds when neither
            // is.
            val refreshDelay =
                availableAquas?.run { TimeUnit.SECONDS.toMillis(refreshInterval) }
                    ?: availableAquasOld?.run {
                        TimeUnit.SECONDS.toMillis(refreshInterval)
                    } ?: DEFAULT_REFRESH_INTERVAL
            Logger.log(
                "Setting up live aqua data loader refresh interval: " +
                        refreshDelay + "ms", true, Logger.Level.INFO,
                Logger.Tag.MIDDLEWARE
            )
            // Posts the companion itself; it runs on the main looper, where run only launches the
            // fetch.
            refreshHandler.postDelayed(this, refreshDelay)
        }

        /**
         * Builds one JSON object with two arrays, the content ids under CHANNELS and the protocol
         * values under CAPABILITIES. Ids 5 and 7 give [5,7] as the first array; order follows the
         * inputs and duplicates are kept.
         */
        private fun generatePostParam(
            listOfContentId: List<Int>,
            vararg streamingProtocolList: StreamingProtocol
        ): String {
            val json = JSONObject()
            var jsonArray = JSONArray()
            for (contentId in listOfContentId) {
                jsonArray.put(contentId)
            }
            json.put(CHANNELS, jsonArray)

            jsonArray = JSONArray()
            for (streamingProtocol in streamingProtocolList) {
                jsonArray.put(streamingProtocol.value)
            }
            json.put(CAPABILITIES, jsonArray)
            return json.toString()
        }

        /**
         * Synchronized with the readers, so they never see cleared maps next to old data. Clearing
         * runs before parsing, so a parse that throws still drops all exclusions and selections
         * while the earlier model stays in place.
         */
        @Synchronized
        private fun initData(
            jsonData: StringBuilder,
            oldAquaSwitch: Boolean
        ) {
            excludedAquas.clear()
            selectedAquaMap.clear()
            // Only the chosen model is replaced; the other keeps whatever an earlier parse stored.
            if (oldAquaSwitch)
                availableAquas =
                    Gson().fromJson(jsonData.toString(), LiveAqua::class.java)
            else
                availableAquasOld =
                    Gson().fromJson(jsonData.toString(), LiveAquaOld::class.java)
        }

        /**
         * Called on the main looper for each refresh tick; moves the blocking fetch to
         * Dispatchers.IO and keeps the job in task so loadAvailableLive can cancel it.
         */
        override fun run() {
            try {
                task = GlobalScope.launch(Dispatchers.IO) {
                    if (Thread.currentThread().isInterrupted) {
                        return@launch
                    }
                    // Uses the stored parameters, so it fetches whatever the latest
                    // loadAvailableLive set up.
                    fetchData(
                        liveParams.serviceUrl,
                        AquaLoadBalancer.connectionTimeoutMs
                    )
                }
            } catch (e: Exception) {
                Logger.log(
                    "Problem, in AquaLoadBalancer Live class's run method ",
                    true, Logger.Level.ERROR, Logger.Tag.MIDDLEWARE
                )
            }
        }

        /**
         * Delivers the channel's aqua through the callback rather than a return value; an
         * exception while reading the data is reported as FAILED with an UNKNOWN error and an
         * empty item.
         */
        @Synchronized
        fun getAvailableLive(
            contentId: Int,
            aquaLoadBalancerCallback: AquaLoadBalancerCallback
        ) {
            // Nothing is loaded yet: EMPTY while no fetch has failed, FAILED with the stored error
            // otherwise.
            if (availableAquas == null && availableAquasOld == null) {
                aquaLoadBalancerCallback.onAquaBalancerResult(
                    AquaLoadBalancerCallback.Result(
                        if (error == null) AquaLoadBalancerCallback.ResultType.EMPTY
                        else AquaLoadBalancerCallback.ResultType.FAILED,
                        AquaLoadBalancerCallback.DataType.LIVE
                    ), createEmptyAquaItem(contentId), error
                )
                Logger.log(
                    "aquas did not load for channel with id $contentId",
                    true,
                    Logger.Level.ERROR,
                    Logger.Tag.MIDDLEWARE
                )
                return
            }
            try {
                // A channel seen for the first time starts at index 0 and keeps that entry for
                // later calls.
                val index = selectedAquaMap.getOrPut(contentId) { 0 }
                if (availableAquas != null) {
                    val availableAquas = availableAquas
                    val liveAquaItems: ChannelItem? =
                        availableAquas!!.channels?.get(contentId.toString())
                    liveAquaItems?.aquaIds?.let {
                        // An empty aqua list yields EMPTY with an empty item; return@let only
                        // leaves this block, so the LiveAquaOld branch below is still checked.
                        if (it.size == 0) {
                            currentAquaItem = null
                            aquaLoadBalancerCallback.onAquaBalancerResult(
                                AquaLoadBalancerCallback.Result(
                                    AquaLoadBalancerCallback.ResultType.EMPTY,
                                    AquaLoadBalancerCallback.DataType.LIVE
                                ), createEmptyAquaItem(contentId)
                            )
                            Logger.log(
                                "Problem, while loading aquas for channel $contentId",
                                true,
                                Logger.Level.ERROR, Logger.Tag.MIDDLEWARE
                            )
                            return@let
                        }
                        // getAquaId may move the stored index off an excluded aqua: with index 0
                        // excluded and index 1 free, the stored index becomes 1.
                        val aquaId = getAquaId(contentId, it, index)
                        if (aquaId != null) {
                            // Keeps the aqua already in use as long as it belongs to this channel
                            // and still exists in the loaded aquas. It is replaced when there is
                            // none, when it is for another channel, or when a refresh dropped it.
                            if (
                                currentAquaItem == null ||
                                currentAquaItem!!.contentId != contentId ||
                                availableAquas.aquas?.get(currentAquaItem!!.id) == null
                            ) {
                                // Sets contentId and id on the object held in the parsed aquas
                                // map, so the change stays visible through that map until the next
                                // parse.
                                currentAquaItem = availableAquas.aquas?.get(aquaId)
                                currentAquaItem!!.contentId = contentId
                                // The id comes from the channel list at the stored index, which
                                // getAquaId has already updated.
                                currentAquaItem?.id = it[selectedAquaMap[contentId]!!].toString()
                            }
                            aquaLoadBalancerCallback.onAquaBalancerResult(
                                AquaLoadBalancerCallback.Result(
                                    AquaLoadBalancerCallback.ResultType.SUCCESS,
                                    AquaLoadBalancerCallback.DataType.LIVE
                                ), currentAquaItem
                            )
                            Logger.log(
                                "liveAqua => " + currentAquaItem!!.name,
                                true,
                                Logger.Level.INFO,
                                Logger.Tag.MIDDLEWARE
                            )
                            // Returns without looking at the LiveAquaOld model.
                            return
                        } else {
                            // Every aqua of the channel is excluded: the current item is dropped
                            // and EMPTY comes with a null item.
                            currentAquaItem = null
                            aquaLoadBalancerCallback.onAquaBalancerResult(
                                AquaLoadBalancerCallback.Result(
                                    AquaLoadBalancerCallback.ResultType.EMPTY,
                                    AquaLoadBalancerCallback.DataType.LIVE
                                ), null
                            )
                            Logger.log(
                                "Problem, while getting aqua for channel $contentId",
                                true,
                                Logger.Level.ERROR, Logger.Tag.MIDDLEWARE
                            )
                        }
                    }
                }

                // Same selection as above for the LiveAquaOld format, whose channel value is the
                // aqua id list itself.
                if (availableAquasOld != null) {
                    val availableAquas = availableAquasOld
                    val liveAquaItems: ArrayList<Int>? =
                        availableAquas!!.channels?.get(contentId.toString())
                    liveAquaItems?.let {
                        // Unlike the branch above, the empty case here returns from the whole
                        // method.
                        if (liveAquaItems.size == 0) {
                            currentAquaItem = null
                            aquaLoadBalancerCallback.onAquaBalancerResult(
                                AquaLoadBalancerCallback.Result(
                                    AquaLoadBalancerCallback.ResultType.EMPTY,
                                    AquaLoadBalancerCallback.DataType.LIVE
                                ), createEmptyAquaItem(contentId)
                            )
                            Logger.log(
                                "Problem, while loading aquas for channel $contentId",
                                true, Logger.Level.ERROR, Logger.Tag.MIDDLEWARE
                            )
                            return
                        }
                        val aquaId = getAquaId(contentId, liveAquaItems, index)
                        if (aquaId != null) {
                            if (
                                currentAquaItem == null ||
                                currentAquaItem!!.contentId != contentId ||
                                availableAquas.aquas?.get(currentAquaItem!!.id) == null
                            ) {
                                currentAquaItem = availableAquas.aquas?.get(aquaId)
                                currentAquaItem!!.contentId = contentId
                                currentAquaItem?.id = it[selectedAquaMap[contentId]!!].toString()
                            }
                            aquaLoadBalancerCallback.onAquaBalancerResult(
                                AquaLoadBalancerCallback.Result(
                                    AquaLoadBalancerCallback.ResultType.SUCCESS,
                                    AquaLoadBalancerCallback.DataType.LIVE
                                ), currentAquaItem
                            )
                            Logger.log(
                                "liveAqua => " + currentAquaItem!!.name,
                                true, Logger.Level.INFO, Logger.Tag.MIDDLEWARE
                            )
                        } else {
                            currentAquaItem = null
                            aquaLoadBalancerCallback.onAquaBalancerResult(
                                AquaLoadBalancerCallback.Result(
                                    AquaLoadBalancerCallback.ResultType.EMPTY,
                                    AquaLoadBalancerCallback.DataType.LIVE
                                ), null
                            )
                            Logger.log(
                                "Problem, while getting aqua for channel $contentId",
                                true, Logger.Level.ERROR, Logger.Tag.MIDDLEWARE
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Clears the current item so that a later call picks an aqua afresh.
                currentAquaItem = null
                Logger.log(
                    "Problem , while trying to get available live aqua: $e",
                    true, Logger.Level.ERROR, Logger.Tag.MIDDLEWARE
                )
                aquaLoadBalancerCallback.onAquaBalancerResult(
                    AquaLoadBalancerCallback.Result(
                        AquaLoadBalancerCallback.ResultType.FAILED,
                        AquaLoadBalancerCallback.DataType.LIVE
                    ), createEmptyAquaItem(contentId), AquaLoadBalancerCallback.Error(
                        AquaLoadBalancerCallback.ErrorCode.UNKNOWN, "Problem , while trying to get available live aqua", e
                    )
                )
            }
        }

        // When the aqua at initialIndex is excluded, the selected index for the channel is
        // moved to a non-excluded aqua and its id is returned; null when none is left.
        private fun getAquaId(
            contentId: Int,
            aquaList: ArrayList<Int>,
            initialIndex: Int
        ): String? {
            // Compared with true because isExcluded gives null for a channel with no exclusions,
            // which counts as not excluded. An index outside the list throws here and is caught by
            // the callers.
            if (isExcluded(contentId, aquaList[initialIndex].toString()) == true) {
                for (i in 0 until aquaList.size) {
                    // Scans from the start and skips the initial index; the channel already has a
                    // set here, so false means present and not excluded. For list [11,12,13],
                    // index 0 and "11" excluded, it stores 1 and returns "12".
                    if (initialIndex != i &&
                        isExcluded(contentId, aquaList[i].toString()) == false
                    ) {
                        selectedAquaMap[contentId] = i
                        return aquaList[i].toString()
                    }
                }
                return null
            }
            return aquaList[initialIndex].toString()
        }

        /**
         * Feedback is sent and a failing aqua is excluded before the next one is chosen, so the
         * exclusion takes effect in getAquaId below. Returns null when there is no data, no
         * further aqua, or every aqua of the channel is excluded.
         */
        @Synchronized
        fun nextLiveAqua(
            contentId: Int,
            feedback: AquaLoadBalancerFeedback
        ): AquaItem? {

            // sending feedback to the server
            Feedback.sendToServer(feedback, currentAquaItem, AquaLoadBalancer.balancerServiceUrl)

            // Only a connection error excludes the current aqua; other statuses just send
            // feedback.
            if (feedback.status == AquaStatus.CONNECTION_ERROR) {
                excludeAqua(currentAquaItem)
            }

            // Without loaded data nothing can be chosen, though feedback and exclusion above have
            // already happened.
            if (availableAquas == null && availableAquasOld == null) return null
            try {
                // With no stored index for the channel, findCurrAquaIndex derives one from the
                // current item; true means the data holds a single aqua, so there is no next one.
                if (selectedAquaMap[contentId] == null && findCurrAquaIndex(contentId)) {
                    return null
                }
                var index = selectedAquaMap[contentId]
                // Advances one place: -1 from findCurrAquaIndex becomes 0, and 0 becomes 1.
                index = index!! + 1
                Logger.log(
                    "Selected index for next Aqua: $index", false,
                    Logger.Level.DEBUG
                )
                if (availableAquas != null) {
                    val availableAquas = availableAquas
                    val liveAquaItems: ChannelItem? =
                        availableAquas!!.channels?.get(contentId.toString())
                    liveAquaItems?.aquaIds?.let {
                        // Past the end of the list, return@let falls through to the LiveAquaOld
                        // branch and finally to null.
                        if (index >= it.size) {
                            Logger.log(
                                "nextLiveAqua => all live aquas are consumed",
                                true, Logger.Level.DEBUG, Logger.Tag.MIDDLEWARE
                            )
                            return@let
                        }
                        // Stored before getAquaId so a skip over excluded aquas can overwrite it;
                        // that scan starts at 0, so it may choose an aqua before index.
                        selectedAquaMap[contentId] = index
                        val aquaId = getAquaId(contentId, it, index)
                        if (aquaId != null) {
                            // Unlike getAvailableLive, this always replaces the current item and
                            // sets only its contentId.
                            currentAquaItem =
                                availableAquas.aquas?.get(aquaId)?.apply {
                                    this.contentId = contentId
                                }
                            Logger.log(
                                "nextLiveAqua => " + currentAquaItem!!.name,
                                false, Logger.Level.DEBUG, Logger.Tag.MIDDLEWARE
                            )
                            return currentAquaItem
                        } else {
                            currentAquaItem = null
                        }
                    }
                }

                if (availableAquasOld != null) {
                    val availableAquas = availableAquasOld
                    val liveAquaItems: ArrayList<Int>? =
                        availableAquas!!.channels?.get(contentId.toString())
                    liveAquaItems?.let {
                        if (index >= it.size) {
                            Logger.log(
                                "nextLiveAqua => all live aquas are consumed",
                                true, Logger.Level.DEBUG, Logger.Tag.MIDDLEWARE
                            )
                            // Returns null from the whole method, not just from the let block.
                            return null
                        }
                        selectedAquaMap[contentId] = index
                        val aquaId = getAquaId(contentId, it, index)
                        return if (aquaId != null) {
                            currentAquaItem =
                                availableAquas.aquas?.get(aquaId)?.apply {
                                    this.contentId = contentId
                                }
                            Logger.log(
                                "nextLiveAqua => " + currentAquaItem!!.name,
                                false, Logger.Level.DEBUG, Logger.Tag.MIDDLEWARE
                            )
                            currentAquaItem
                        } else {
                            currentAquaItem = null
                            null
                        }
                    }
                }
            } catch (e: Exception) {
                // Errors are only logged, and the method then returns null.
                Logger.log(
                    "Problem , while trying to get available live aqua: $e",
                    true, Logger.Level.ERROR, Logger.Tag.MIDDLEWARE
                )
            }
            return null
        }

        /**
         * Looks through the channel's list for the aqua whose entry for the first requested
         * protocol equals the current item's. On a match it stores index 0 and, when that aqua's
         * id is not 0, moves it to the front of the parsed list, returning right after the change.
         * It returns true only when a match is found and the whole aquas map has one entry.
         */
        private fun findCurrAquaIndex(contentId: Int): Boolean {

            Logger.log(
                "SelectedAquaMap for channel[$contentId] is empty, so will try to find " +
                        "currently playing aqua and use this as selected aqua for given channel.", false,
                Logger.Level.DEBUG
            )

            availableAquas?.apply {
                val channels = channels?.get(contentId.toString())?.aquaIds
                channels?.let {
                    for (currAquaId in it) {
                        val aquas =
                            availableAquas!!.aquas?.get(currAquaId.toString())
                        aquas?.let {
                            // Aquas are matched by the value of the first requested protocol, not
                            // by id.
                            if (currentAquaItem?.protocols?.get(liveParams.streamingProtocolList[0].value) == aquas.protocols[liveParams.streamingProtocolList[0].value]) {
                                return if (availableAquas!!.aquas?.size == 1) true else {
                                    selectedAquaMap[contentId] = 0
                                    if (currAquaId != 0) {
                                        channels.remove(currAquaId as Int)
                                        channels.add(0, currAquaId)
                                        Logger.log("Current aqua is found, so resetting index as 0", false, Logger.Level.DEBUG)
                                        false
                                    } else false

                                }
                            }
                        }
                    }
                }
            }

            // The LiveAquaOld model is searched too when no LiveAqua match returned.
            availableAquasOld?.apply {
                channels?.get(contentId.toString())?.let { list ->
                    for (currAquaId in list) {
                        val aquas =
                            availableAquasOld!!.aquas?.get(
                                currAquaId.toString()
                            )
                        aquas?.let {
                            if (currentAquaItem?.protocols?.get(liveParams.streamingProtocolList[0].value) == aquas.protocols[liveParams.streamingProtocolList[0].value]) {
                                return if (availableAquasOld!!.aquas?.size == 1) true else {
                                    selectedAquaMap[contentId] = 0
                                    if (currAquaId != 0) {
                                        list.remove(currAquaId as Int)
                                        list.add(0, currAquaId)
                                        Logger.log("Current aqua is found, so resetting index as 0", false, Logger.Level.DEBUG)
                                        false
                                    } else false

                                }
                            }
                        }
                    }
                }
            }
            // No match: -1 lets the caller's increment select the first aqua.
            selectedAquaMap[contentId] = -1
            Logger.log("Current aqua is not provided in new aqua list, so taking first by default", false, Logger.Level.DEBUG)
            return false
        }


        /**
         * Adds the item's id to its channel's set, creating the set on first use; returns whether
         * the id was new, or null when there is no item or it has no id.
         */
        private fun excludeAqua(currentAquaItem: AquaItem?): Boolean? {
            currentAquaItem?.apply {
                val aquaId = id ?: return null
                return excludedAquas.getOrPut(contentId) { mutableSetOf() }
                    .add(aquaId)
            }
            return null
        }

        /**
         * Null when the channel has no exclusion set, which is why callers compare against true or
         * false.
         */
        private fun isExcluded(contentId: Int, aquaId: String): Boolean? {
            return excludedAquas[contentId]?.contains(aquaId)
        }

        /**
         * Reads only the LiveAqua model; with no such model, no such channel or no value, the
         * result is 0.
         */
        fun getEarliestStart(contentId: Int): Long {
            return availableAquas?.channels?.get(contentId.toString())?.earliestStart?.toLong()
                ?: 0
        }

    }
}
