/*
 * Fetches a prioritised set of aqua items from a balancer service for a recording and hands them
 * out one at a time. get clears the shared state, then on an IO coroutine POSTs a JSON body built
 * by generatePostParam, retrying on timeouts and other errors, parses the reply into zones of
 * priority lists of items, and reports one randomly picked item through the callback. nextAqua
 * then sends feedback on the current item and walks the same structure: untried items in the
 * current list first, then the next list in the zone, then the first list of the next zone. The
 * companion's fields hold that position between calls, so nextAqua returns null unless get has set
 * a current item.
 */
package com.priletra.aqua.load.balancer

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.priletra.android.logger.Logger
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reset is always called before getting another data and the reset function is synchronised.
 *
 * Private constructor to prevent instantiation
 * */
internal class Recording private constructor() {

    companion object {

        lateinit var serviceUrl: String
        /**
         * Whole parsed reply. Its first element is the zone tried first and its last element is
         * the zone tried last.
         */
        @Volatile
        internal lateinit var data: AquaZoneList
        /**
         * Zone being walked: an element of data whose elements are priority lists, tried in index
         * order by nextAqua.
         */
        @Volatile
        internal lateinit var currentZone: AquaPriorityList
        /**
         * Priority list the current item is drawn from; selectedAquaIndex holds indices into this
         * list.
         */
        @Volatile
        internal lateinit var currentPriority: AquaList
        /**
         * Last item handed out. While it is null, reset skips clearing and nextAqua returns null.
         */
        @Volatile
        var currentAquaItem: AquaItem? = null
        /**
         * Channel id copied onto every item handed out; reset sets it to -1.
         */
        @Volatile
        internal var contentId = 0
        /**
         * Indices of currentPriority already handed out. It is emptied whenever currentPriority
         * moves to another list, so the indices never refer to an earlier list.
         */
        private val selectedAquaIndex = HashSet<Int>()

        /**
         * True until get has stored a service URL at least once; reset does not undo that.
         */
        fun isNotInitialized(): Boolean {
            return !Recording::serviceUrl.isInitialized;
        }

        /**
         * Returns at once; the outcome arrives later through aquaLoadBalancerCallback on an IO
         * dispatcher thread. The callback gets a single result in every path except when the
         * number of attempts is zero or less, where the loop never runs.
         */
        fun get(
            serviceUrl: String,
            contentId: Int,
            timeToShift: Long,
            aquaLoadBalancerCallback: AquaLoadBalancerCallback,
            vararg streamingProtocolList: StreamingProtocol
        ) {

            // Runs before the new values are stored, because reset writes -1 into timeToShift and
            // contentId when a previous item exists.
            reset()
            AquaLoadBalancer.timeToShift = timeToShift
            Recording.contentId = contentId
            Recording.serviceUrl = serviceUrl;

            GlobalScope.launch(Dispatchers.IO) {

                // Kept outside the loop so each timeout can enlarge it for the next attempt.
                var connectionTimeoutMs = AquaLoadBalancer.connectionTimeoutMs

                for (retry in 0 until AquaLoadBalancer.retryCounter) {
                    try {

                        val url = serviceUrl
                        val httpConnection = (URL(url).openConnection() as HttpURLConnection)

                        httpConnection.apply {
                            requestMethod = POST
                            this.connectTimeout = connectionTimeoutMs
                            this.readTimeout = connectionTimeoutMs
                            setRequestProperty(Content_Type, ApplicationJson_UTF8)
                            setRequestProperty(Accept, ApplicationJson)
                            doOutput = true

                            Logger.log(
                                "Trying(${retry}) to load available aquas from url: $url",
                                true,
                                Logger.Level.INFO,
                                Logger.Tag.MIDDLEWARE
                            )

                            // Rebuilt on every attempt from the same arguments, so each retry
                            // sends an identical body.
                            val postParam = generatePostParam(
                                contentId,
                                timeToShift,
                                *streamingProtocolList
                            );
                            Logger.log(
                                "Aqua load balancer post params: $postParam",
                                true,
                                Logger.Level.DEBUG,
                                Logger.Tag.MIDDLEWARE
                            )

                            val outputStream = outputStream

                            // use closes the request stream once the body is written; the response
                            // is read only after that.
                            outputStream.use { os ->
                                val input = postParam.toByteArray(Charsets.UTF_8)
                                os.write(input, 0, input.size)
                            }

                            val response = StringBuilder()

                            // Each line is stripped of leading and trailing characters up to and
                            // including space, and the lines are joined without separators. For
                            // example, a reply of two lines "{" and "  \"a\":1}" becomes
                            // "{\"a\":1}".
                            inputStream.bufferedReader().use {
                                it.lineSequence().forEach { line ->

                                    response.append(line.trim { c -> c <= ' ' })
                                }
                            }

                            Logger.log(
                                "Available aqua json data was retrieved",
                                true,
                                Logger.Level.INFO,
                                Logger.Tag.MIDDLEWARE
                            )
                            Logger.log(
                                "Available aqua json data: $response",
                                true,
                                Logger.Level.DEBUG,
                                Logger.Tag.MIDDLEWARE
                            )

                            // Malformed JSON throws JsonSyntaxException here, which the outer
                            // handler treats as a failed attempt.
                            data = Gson().fromJson(response.toString(), AquaZoneList::class.java)
                            try {
                                // first() throws NoSuchElementException on an empty reply or an
                                // empty first zone. That case is reported as EMPTY and is not
                                // retried.
                                currentZone = data.first()
                                currentPriority = currentZone.first()
                                // An empty first priority list makes nextInt(0) throw
                                // IllegalArgumentException, which escapes the inner catch and
                                // reaches the generic handler below. The random index is recorded
                                // as used in both branches that follow.
                                val rnd = Random.nextInt(currentPriority.size)
                                selectedAquaIndex.add(rnd)
                                // If an item is still current and its id appears in the new first
                                // list, every entry with that id is removed and the item stays
                                // current. Otherwise the item at the random index becomes current,
                                // stamped with this request's time shift and channel id.
                                with(currentAquaItem) {
                                    this?.let { current ->
                                        currentPriority.firstOrNull { aquaItem ->

                                            return@firstOrNull aquaItem.id == current.id
                                        }
                                    }?.let {

                                        currentPriority.removeAll {
                                            it.id == currentAquaItem!!.id
                                        }
                                    } ?: run {

                                        currentAquaItem = currentPriority[rnd]
                                        currentAquaItem!!.apply {
                                            this.timeToShift = AquaLoadBalancer.timeToShift
                                            this.contentId = Recording.contentId
                                        }
                                    }
                                }

                                // The SUCCESS callback gets whatever currentAquaItem holds at this
                                // point.
                                aquaLoadBalancerCallback.onAquaBalancerResult(
                                    AquaLoadBalancerCallback.Result(
                                        AquaLoadBalancerCallback.ResultType.SUCCESS,
                                        AquaLoadBalancerCallback.DataType.RECORDING
                                    ),
                                    currentAquaItem
                                )

                                Logger.log(
                                    "timeShiftAqua => ${currentAquaItem!!.name}",
                                    true,
                                    Logger.Level.DEBUG,
                                    Logger.Tag.MIDDLEWARE
                                )
                            } catch (nse: NoSuchElementException) {

                                // The EMPTY callback gets a placeholder item built from the
                                // request's arguments instead of null.
                                aquaLoadBalancerCallback.onAquaBalancerResult(
                                    AquaLoadBalancerCallback.Result(
                                        AquaLoadBalancerCallback.ResultType.EMPTY,
                                        AquaLoadBalancerCallback.DataType.RECORDING
                                    ),
                                    createEmptyAquaItem(
                                        contentId,
                                        timeToShift
                                    )
                                )
                            }

                            // Ends the coroutine after the first response is handled, whether it
                            // gave SUCCESS or EMPTY, so no later attempt runs.
                            return@launch
                        }

                    } catch (uhe: UnknownHostException) {

                        Logger.log(
                            "Problem, while trying to fetch available live aqua: $uhe",
                            true,
                            Logger.Level.ERROR,
                            Logger.Tag.MIDDLEWARE
                        )

                        // An unknown host is not retried; failure is reported after the first
                        // attempt.
                        aquaLoadBalancerCallback.onAquaBalancerResult(
                            AquaLoadBalancerCallback.Result(
                                AquaLoadBalancerCallback.ResultType.FAILED,
                                AquaLoadBalancerCallback.DataType.RECORDING
                            ),
                            createEmptyAquaItem(
                                contentId,
                                timeToShift
                            ),
                            AquaLoadBalancerCallback.Error(
                                AquaLoadBalancerCallback.ErrorCode.SERVICE_CONNECTION_ERROR,
                                "Problem, while trying to fetch available live aqua",
                                uhe
                            )
                        )
                        // Leaves the coroutine at once, even when attempts remain.
                        return@launch

                    } catch (ste: SocketTimeoutException) {

                        Logger.log(
                            "Problem, while trying to fetch available live aqua: $ste",
                            true,
                            Logger.Level.ERROR,
                            Logger.Tag.MIDDLEWARE
                        )

                        val prevTimeout = connectionTimeoutMs
                        // The connect and read timeouts of later attempts grow, by 20% each time:
                        // 5000 ms becomes 6000 and then 7200. The integer cast drops fractions.
                        connectionTimeoutMs += (CONNECTION_TIMEOUT_INCREASE_DELTA * connectionTimeoutMs).toInt()
                        Logger.log(
                            "Increasing current(${prevTimeout} ms) connection timeout by 20% (${connectionTimeoutMs}ms)",
                            true,
                            Logger.Level.WARN,
                            Logger.Tag.MIDDLEWARE
                        )

                        // Callers hear about a timeout only when it happens on the last attempt;
                        // earlier timeouts just lead to another try with a longer timeout.
                        if (retry + 1 == AquaLoadBalancer.retryCounter) {

                            aquaLoadBalancerCallback.onAquaBalancerResult(
                                AquaLoadBalancerCallback.Result(
                                    AquaLoadBalancerCallback.ResultType.FAILED,
                                    AquaLoadBalancerCallback.DataType.RECORDING
                                ),
                                createEmptyAquaItem(
                                    contentId,
                                    timeToShift
                                ),
                                AquaLoadBalancerCallback.Error(
                                    AquaLoadBalancerCallback.ErrorCode.SERVICE_CONNECTION_ERROR,
                                    "Problem, while trying to fetch available live aqua",
                                    ste
                                )
                            )
                        }
                        continue

                    } catch (jse: JsonSyntaxException) {

                        Logger.log(
                            "Problem, while trying to fetch available live aqua: $jse",
                            true,
                            Logger.Level.ERROR,
                            Logger.Tag.MIDDLEWARE
                        )

                        // A parse error is retried with an unchanged timeout, and failure is
                        // reported only after the last attempt.
                        if (retry + 1 == AquaLoadBalancer.retryCounter) {

                            aquaLoadBalancerCallback.onAquaBalancerResult(
                                AquaLoadBalancerCallback.Result(
                                    AquaLoadBalancerCallback.ResultType.FAILED,
                                    AquaLoadBalancerCallback.DataType.RECORDING
                                ),
                                createEmptyAquaItem(
                                    contentId,
                                    timeToShift
                                ),
                                AquaLoadBalancerCallback.Error(
                                    AquaLoadBalancerCallback.ErrorCode.INCORRECT_JSON_SYNTAX,
                                    "Problem, while trying to fetch available live aqua",
                                    jse
                                )
                            )

                        }
                        continue

                    } catch (e: Exception) {

                        // Also catches IOException thrown by HttpURLConnection for error status
                        // codes, and exceptions thrown by the callback itself.
                        Logger.log(
                            "Problem occurred, while trying to load available aquas => $e",
                            true,
                            Logger.Level.ERROR,
                            Logger.Tag.MIDDLEWARE
                        )

                        // Only the last attempt reports this failure, using the numeric error code
                        // 1000.
                        if (retry + 1 == AquaLoadBalancer.retryCounter) {

                            aquaLoadBalancerCallback.onAquaBalancerResult(
                                AquaLoadBalancerCallback.Result(
                                    AquaLoadBalancerCallback.ResultType.FAILED,
                                    AquaLoadBalancerCallback.DataType.RECORDING
                                ),
                                createEmptyAquaItem(
                                    contentId,
                                    timeToShift
                                ),
                                AquaLoadBalancerCallback.Error(
                                    1000,
                                    "Problem occurred, while trying to load available aquas",
                                    e
                                )
                            )

                        }
                        continue
                    }
                }
            }
        }

        /**
         * Produces an object with the channel id as a string, an optional datetime, and an array
         * with each protocol's value, in argument order.
         */
        @Synchronized
        @Throws(JSONException::class)
        internal fun generatePostParam(
            contentId: Int,
            timeToShift: Long,
            vararg streamingProtocolList: StreamingProtocol
        ): String {

            val streamingProtocolArray = JSONArray()
            streamingProtocolList.forEach {

                streamingProtocolArray.put(it.value)
            }
            var datetime: String? = null
            // When timeToShift is zero or less, datetime stays null, and org.json's put with a
            // null value leaves the key out of the body.
            if (timeToShift > 0) {


                // timeToShift is read as epoch milliseconds in UTC. The ".000" in the pattern is
                // literal text, so milliseconds are always written as zeros. For example, 1500
                // becomes "1970-01-01T00:00:01.000".
                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000")

                formatter.timeZone = TimeZone.getTimeZone("UTC")
                datetime = formatter.format(Date(timeToShift))
            }

            return JSONObject()
                .put(CHANNEL_ID, contentId.toString())
                .put(DATETIME, datetime)
                .put(CAPABILITIES, streamingProtocolArray)
                .toString()
        }

        /**
         * Synchronized on the companion, the same lock as nextAqua and generatePostParam, so it
         * cannot interleave with a nextAqua call.
         */
        @Synchronized
        private fun reset() {

            with(currentAquaItem) {

                // The collections are touched only when an item exists, which implies get has
                // already assigned data, currentZone and currentPriority.
                this?.let {

                    AquaLoadBalancer.timeToShift = -1;
                    Recording.contentId = -1;

                    data.clone();
                    // currentZone and currentPriority are elements of data, so clearing them also
                    // empties those elements inside data.
                    currentZone.clear();
                    currentPriority.clear();

                    selectedAquaIndex.clear();
                }
            }

            // Always runs, so after reset nextAqua returns null until a new get succeeds.
            currentAquaItem = null;
        }

        /**
         * Returns the next item to try, or null when no current item exists, when every item in
         * every later list has been used, or when any step throws.
         */
        @Synchronized
        fun nextAqua(feedback: AquaLoadBalancerFeedback): AquaItem? {

            try {
                // Feedback is sent first, about the item being replaced. It is sent even when that
                // item is null.
                Feedback.sendToServer(
                    feedback,
                    currentAquaItem,
                    AquaLoadBalancer.balancerServiceUrl
                )

                Logger.log(
                    "Trying to acquire next aqua with current's feedback($feedback)",
                    true,
                    Logger.Level.INFO,
                    Logger.Tag.MIDDLEWARE
                )

                if (currentAquaItem != null) {
                    // Tries an index of currentPriority that has not been handed out yet, before
                    // moving to another list.
                    val index = getIndexRandomly()

                    // A returned item gets this request's time shift and channel id, the same as
                    // items handed out by get.
                    if (index >= 0) {
                        currentAquaItem = currentPriority[index];
                        currentAquaItem!!.apply {
                            timeToShift = AquaLoadBalancer.timeToShift
                            this.contentId = Recording.contentId
                        }
                        return currentAquaItem;
                    } else {

                        // indexOf matches by equality, so it finds the first list in the zone
                        // equal to currentPriority.
                        var priorityZoneIndex = currentZone.indexOf(currentPriority) + 1

                        // Example: a zone holds lists P0 and P1. After P0 is used up the index
                        // becomes 1 and P1 is used. After P1 it becomes 2, past the last index 1,
                        // so the walk moves to the next zone.
                        if (priorityZoneIndex > currentZone.lastIndex) {

                            val zoneIndex = data.indexOf(currentZone) + 1

                            // The last zone used up means every item was tried, and null is
                            // returned.
                            if (zoneIndex > data.lastIndex) {
                                return null
                            } else {
                                currentZone = data[zoneIndex]
                                // A new zone is entered at its first priority list.
                                priorityZoneIndex = 0
                            }
                        }

                        // Cleared because the indices belonged to the previous list.
                        selectedAquaIndex.clear()
                        currentPriority = currentZone[priorityZoneIndex]
                        // The first pick in a new list is random. An empty list makes nextInt
                        // throw, which ends in the catch below and returns null.
                        val rnd = Random.nextInt(currentPriority.size);
                        selectedAquaIndex.add(rnd)

                        currentAquaItem = currentPriority[rnd]
                        currentAquaItem!!.apply {
                            timeToShift = AquaLoadBalancer.timeToShift
                            this.contentId = Recording.contentId
                        }

                        return currentAquaItem;
                    }


                }
            } catch (e: Exception) {

                // Any failure, including from the feedback call, is logged and turned into a null
                // result.
                Logger.log(
                    "Some problem occurred while trying to get next aqua: $e",
                    true,
                    Logger.Level.ERROR,
                    Logger.Tag.MIDDLEWARE
                )
            }

            return null;
        }

        /**
         * Returns a random index of currentPriority not yet in selectedAquaIndex and marks it as
         * used, or -1 when the count of used indices equals the list size.
         */
        private fun getIndexRandomly(): Int {

            return if (selectedAquaIndex.size == currentPriority.size) {
                -1
            } else {

                // Collects the unused indices. For example, with a size of 3 and {1} used, the
                // candidates are [0, 2].
                val result = mutableListOf<Int>()
                currentPriority.indices.forEach {
                    if (!selectedAquaIndex.contains(it)) {
                        result.add(it)
                    }
                }

                // Shuffling and taking the first candidate gives each unused index an equal
                // chance.
                result.shuffle()
                val value = result.first()
                selectedAquaIndex.add(value)
                return value
            }
        }
    }

}
