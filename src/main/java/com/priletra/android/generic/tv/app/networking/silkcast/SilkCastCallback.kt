/*
 * Turns events from a SilkCast proxy WebSocket into actions in the TV app. After connecting it
 * sends this device's identity, and it keeps pairing data and the list of paired devices in
 * SilkCast's shared state. It asks the user to approve pair and cast requests through dialogs, and
 * it starts live channel or VOD playback for cast commands. Cast commands are handled one at a
 * time through a single-permit semaphore in the companion object: action takes the permit, and the
 * later steps return it on failure or when they finish. Most UI work runs on the UI thread of
 * whichever activity is current, through runOnUiThread.
 */
package com.priletra.android.generic.tv.app.networking.silkcast

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.priletra.android.generic.tv.app.App
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.home.channels.tv.TV
import com.priletra.android.generic.tv.app.home.silkcast.SilkCastFragment
import com.priletra.android.generic.tv.app.home.vod.Vod
import com.priletra.android.generic.tv.app.home.vod.player.PlayerActivity
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.generic.tv.app.networking.http.ServerSignal
import com.priletra.android.tools.Priletra
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Command
import com.priletra.android.tools.base.Connect
import com.priletra.android.tools.base.PairData
import com.priletra.android.tools.base.PairRequestIn
import com.priletra.android.tools.base.PairResponse
import com.priletra.android.tools.base.Pairings
import com.priletra.android.tools.base.Reconnect
import com.priletra.android.tools.base.vod.VodCategory
import com.priletra.android.tools.base.vod.VodPref
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * Each public method handles one proxy event. Each one reads App.getCurrentActivity() when it
 * runs, so what it does depends on which screen is in front at that moment.
 */
class SilkCastCallback {


    /**
     * Sends a Connect message made of the device name and a uuid. If no activity is current,
     * nothing is sent, because the work only runs inside runOnUiThread.
     */
    fun connected() {
        try {
            Util.log("Connection to silk cast established.")
            val activity = App.getCurrentActivity()
            activity?.runOnUiThread {
                try {
                    // The pairData uuid is used when it is set and not empty. Otherwise the uuid
                    // stored under SILK_CAST_DEVICE_UUID is used, falling back to "". For example,
                    // after a restart pairData is null, so the uuid saved by pairDataRetrieved is
                    // sent.
                    val uuid = when {
                        SilkCast.pairData != null && !Util.isEmptyOrNullOrNullStr(SilkCast.pairData!!.uuid) -> SilkCast.pairData?.uuid ?: ""
                        else -> Util.get(activity, "SILK_CAST_DEVICE_UUID", "")
                    }
                    val connectData = Connect(Util.getDeviceName(), uuid)
                    val jsonStr = Gson().toJson(connectData)
                    Util.log("Sending initial data to silk cast proxy => " + jsonStr)
                    val ws = SilkCast.webSocket
                    // If the socket is missing or closed, the message is dropped and there is no
                    // retry.
                    if (ws != null && ws.isOpen) {
                        ws.send(jsonStr)
                    }
                } catch (e: Exception) {
                    Util.log("Problem in SilkCastCallback => pairRequest => " + e, Util.LogType.ERROR)
                }
            }
        } catch (e: Exception) {
            Util.log("Problem in RemoteControlCallback => connected " + e, Util.LogType.ERROR)
        }
    }

    /**
     * Replaces SilkCast.pairData with the parsed payload and saves its uuid. If MainActivity is
     * showing SilkCastFragment, the fragment is refreshed with the new data.
     */
    fun pairDataRetrieved(data: JSONObject) {
        try {
            Util.log("Pair data was retrieved from silk cast proxy => " + data)
            SilkCast.pairData = Gson().fromJson(data.toString(), PairData::class.java)
            if (SilkCast.pairData != null) {
                // The uuid is saved so that connected can identify this device on a later
                // connection, even when pairData is gone.
                Util.add(App.getCurrentActivity(), "SILK_CAST_DEVICE_UUID", SilkCast.pairData!!.uuid)
            }
            val activity = App.getCurrentActivity()
            activity?.runOnUiThread {
                if (activity is MainActivity) {
                    val fragment = Util.getCurrentFragment(activity, R.id.contentFragment)
                    if (fragment is SilkCastFragment) {
                        fragment.updateData(SilkCast.pairData)
                    }
                }
            }
        } catch (e: Exception) {
            Util.log("Problem in SilkCastCallback => pairDataRetrieved " + e, Util.LogType.ERROR)
        }
    }

    /**
     * Rebuilds pairData and the paired device list from a reconnect payload. It has no try/catch,
     * so a payload without a "pairings" object makes getJSONObject throw to the caller.
     */
    fun reconnected(data: JSONObject) {
        Util.log("pairDataAndDevicesRetrieved => " + data)
        val reconnectData = Gson().fromJson(data.toString(), Reconnect::class.java)
        val pairingsObj = data.getJSONObject("pairings")

        // Whatever Gson produced for pairings is thrown away. The map is refilled below, one key
        // at a time, from the raw "pairings" JSON object.
        reconnectData.pairings = mutableMapOf()
        val iterator = pairingsObj.keys()

        for (key in iterator) {
            val pair = Gson().fromJson(pairingsObj.getJSONObject(key).toString(), Pairings::class.java)
            reconnectData.pairings[key] = pair

            for (pairing in SilkCast.pairDeviceList.toList()) {
                for (other in SilkCast.pairDeviceList.toList()) {
                    if (pairing == other) {
                        SilkCast.pairDeviceList.remove(pair)
                    }
                }
            }

            // The Pairings parsed for every key is appended to the shared device list.
            SilkCast.pairDeviceList.add(pair)
        }
        // Only uuid and token are carried over from the reconnect data. All other PairData fields
        // keep their defaults.
        SilkCast.pairData = PairData(reconnectData.uuid, token = reconnectData.token)

        val activity = App.getCurrentActivity()
        activity?.runOnUiThread {
            if (activity is MainActivity) {
                val fragment = Util.getCurrentFragment(activity, R.id.contentFragment)
                if (fragment is SilkCastFragment) {
                    fragment.updateData(SilkCast.pairData)
                }
            }
        }
    }

    /**
     * The payload means one of two things. With "device_id" it is an unpair notice: that device is
     * removed and the screens are updated. Without it, it is a pair request that the user answers
     * through a dialog.
     */
    fun pairRequest(data: JSONObject) {
        try {
            Util.log("Someone wants to pair with you")
            val pairRequestIn = Gson().fromJson(data.toString(), PairRequestIn::class.java)
            val activity = App.getCurrentActivity()
            activity?.runOnUiThread {
                if (data.has("device_id")) {
                    pairRequestIn.uuid = data.getString("device_id")
                    val device = findDeviceByUUID(pairRequestIn.uuid)
                    if (device != null) {
                        SilkCast.pairDeviceList.remove(device)
                        // TV and PlayerActivity redraw their cast icon because the paired device
                        // list has changed.
                        if (activity is TV) {
                            activity.setupSilkCastIcon()
                        } else if (activity is PlayerActivity) {
                            activity.setupSilkCastIcon()
                        }
                        val fragment = Util.getCurrentFragment(activity as FragmentActivity, R.id.contentFragment)
                        if ((fragment is SilkCastFragment)) {
                            fragment.remove(device)
                        }
                    }
                } else {
                    // Only one pair request dialog can be open per uuid. A repeated request for
                    // that uuid is ignored until the open dialog is dismissed.
                    if (tmpPairReqDialogMap[pairRequestIn.uuid] != null) {
                        Util.log(pairRequestIn.uuid + " this device's pair request dialog is already open, so skipping next dialog creation")
                        return@runOnUiThread
                    }
                    // Requests that arrive while any other screen is in front get no dialog and no
                    // response.
                    if (activity is MainActivity && Util.getCurrentFragment(activity, R.id.contentFragment) is SilkCastFragment) {
                        val dialog = Util.create(activity, false, true, true, R.layout.silk_cast_pair_request_dialog)
                        // The dialog is stored before it is shown, so a second request for the
                        // same uuid that arrives meanwhile is skipped.
                        tmpPairReqDialogMap[pairRequestIn.uuid] = dialog

                        val info = dialog.findViewById<TextView>(R.id.info)
                        // The device name and " ?" are appended to the question text from the
                        // layout.
                        info.text = info.text.toString() + pairRequestIn.device + " ?"

                        // The map entry is removed however the dialog closes, so a later request
                        // for this uuid can open a new dialog.
                        dialog.setOnDismissListener {
                            tmpPairReqDialogMap.remove(pairRequestIn.uuid)
                        }

                        Helper.setFont(activity, dialog.findViewById<Button>(R.id.cancel), FontName.ONLY_BOLD)
                        dialog.findViewById<Button>(R.id.cancel).setOnClickListener {
                            if (SilkCast.pairDeviceList.isEmpty()) {
                                SilkCast.pairResponse(PairResponse(pairRequestIn.uuid, false))
                                dialog.dismiss()
                            } else {
                                // A single rejecting response is sent for this uuid.
                                SilkCast.pairResponse(PairResponse(pairRequestIn.uuid, false))
                                dialog.dismiss()
                            }
                        }
                        Helper.setFont(activity, dialog.findViewById<Button>(R.id.ok), FontName.ONLY_BOLD)
                        // Ok builds PairResponse with the uuid only, so the second argument takes
                        // its default. Cancel passes false.
                        dialog.findViewById<Button>(R.id.ok).setOnClickListener {
                            dialog.dismiss()
                            SilkCast.pairResponse(PairResponse(pairRequestIn.uuid))
                            val fragment = Util.getCurrentFragment(activity, R.id.contentFragment)
                            // A device that is already known is only marked connected, and the
                            // fragment is refreshed. An unknown device is added as a new Pairings
                            // that is already connected.
                            val pairings = findDeviceByUUID(pairRequestIn.uuid)
                            if (pairings == null) {
                                val pairings = Pairings(pairRequestIn.uuid, true,
                                    pairRequestIn.device
                                )
                                SilkCast.pairDeviceList.add(pairings)
                                if (fragment is SilkCastFragment) {
                                    fragment.addDevice(pairings)
                                }
                            } else {
                                if (!pairings.connected) {
                                    pairings.connected = true
                                    if (fragment is SilkCastFragment) {
                                        fragment.refresh()
                                    }
                                }
                            }
                        }
                        dialog.show()
                        Util.log("tmpPairReqDialogMap size [" + tmpPairReqDialogMap.size + "]")
                    }
                }
            }
        } catch (e: Exception) {
            Util.log("Problem in SilkCastCallback => pairRequest " + e, Util.LogType.ERROR)
        }
    }

    /**
     * This is the entry point for cast commands. tryAcquire does not block, so a command that
     * arrives while another cast holds the permit is dropped. For example, the permit count goes
     * from 1 to 0 for the first command, and a second command then gets false and is only logged.
     */
    @Synchronized
    fun action(data: JSONObject) {
        try {
            val command = Gson().fromJson(data.toString(), Command::class.java)

            if (!operationLocker.tryAcquire()) {
                Util.log("Operation is not available")
                return
            } else {
                // The sender must be in the paired device list. If it is not, the permit is
                // returned right away and the command is skipped.
                val device = findDeviceByUUID(command.source_device_id)

                if (device == null) {
                    operationLocker.release()
                    Util.log("There is no device with this UUID[" + command.source_device_id + "], so skipping this cast")
                    return
                } else {
                    if (device.connected) {
                        postAction(command)
                    } else {
                        // A paired but unconnected device needs the user's approval before its
                        // command runs.
                        val activity = App.getCurrentActivity()
                        activity?.runOnUiThread {
                            val dialog = Util.create(activity, false, true, true, R.layout.silk_cast_pair_request_dialog)
                            // This uses the same uuid-keyed map as pair requests. The dismiss
                            // listener removes the entry again.
                            tmpPairReqDialogMap[device.uuid] = dialog

                            val info = dialog.findViewById<TextView>(R.id.info)
                            // Unlike the pair dialog, the question text is replaced by a resource
                            // string followed by the device name.
                            info.text = Util.getStrFromRes(activity, R.string.silkCastTuneRequest) + device.device + " ?"

                            // Every way this dialog closes ends here. Unless the cast was
                            // accepted, the permit taken in action is returned through this
                            // listener; an accepted cast returns it on its own path.
                            var accepted = false
                            dialog.setOnDismissListener {
                                tmpPairReqDialogMap.remove(device.uuid)
                                if (!accepted) operationLocker.release()
                            }

                            Helper.setFont(activity, dialog.findViewById<Button>(R.id.cancel), FontName.ONLY_BOLD)
                            dialog.findViewById<Button>(R.id.cancel).setOnClickListener {
                                Util.log("Device rejected, so skipping cast")
                                dialog.dismiss()
                            }
                            Helper.setFont(activity, dialog.findViewById<Button>(R.id.ok), FontName.ONLY_BOLD)
                            dialog.findViewById<Button>(R.id.ok).setOnClickListener {
                                // accepted is set before dismiss because dismiss runs the
                                // listener, which must not release the permit that postAction will
                                // now use.
                                accepted = true
                                dialog.dismiss()
                                // Marking the device connected lets its later commands go straight
                                // to postAction without a dialog.
                                device.connected = true
                                val fragment = Util.getCurrentFragment(activity as FragmentActivity, R.id.contentFragment)
                                if (fragment is SilkCastFragment) {
                                    fragment.refresh()
                                }
                                postAction(command)
                            }
                            dialog.show()
                            Util.log("tmpPairReqDialogMap size [" + tmpPairReqDialogMap.size + "]")
                        } ?: operationLocker.release()
                    }
                }
            }
        } catch (e: Exception) {
            Util.log("Problem in SilkCastCallback => paired " + e, Util.LogType.ERROR)
        }
    }

    /**
     * Chooses what to do from the type of the current activity and the command's content_type.
     * Content types it does not know, activities it does not know, and a missing activity all
     * return the permit without doing anything.
     */
    private fun postAction(command: Command) {
        try {
            Util.log("operation is available, so making some action, operation locked => " + operationLocker.tryAcquire())
            val activity = App.getCurrentActivity()
            activity?.runOnUiThread {
                if (activity is MainActivity) {
                    // From MainActivity a channel opens a new TV screen, while vod and amediateka
                    // go to startVod.
                    when (command.content_type) {
                        "channel" -> startTV(activity, command)
                        "vod", "amediateka" -> startVod(activity, command)
                        else -> operationLocker.release()
                    }
                } else if (activity is TV) {
                    when (command.content_type) {
                        "channel" -> {
                            val channel = ChannelsServerParam.findChannelBy(command.content_id.toInt())
                            if(channel == null) {
                                // The Error, built from the command and its source device, is sent
                                // back through SilkCast so the sender learns the content was not
                                // found. The permit is then returned.
                                val error = com.priletra.android.tools.base.Error(command, command.source_device_id)
                                SilkCast.sendError(error)
                                operationLocker.release()
                                return@runOnUiThread
                            }
                            castMessage(activity, command)
                            // An empty content_time starts at 0. Any other value is parsed by
                            // Priletra.stringToTime.
                            val time = if (Util.isEmptyOrNull(command.content_time)) 0L else Priletra.stringToTime(command.content_time)
                            // TV tunes in place. Once the view is cleared, the channel is tuned
                            // and the info hider is reset, the cast is finished, so the permit is
                            // returned here.
                            activity.clearView()
                            activity.tuneToContent(channel, time)
                            activity.resetInfoHider()
                            operationLocker.release()
                        }
                        "vod", "amediateka" -> startVod(activity, command)
                        else -> operationLocker.release()
                    }
                } else if (activity is PlayerActivity) {
                    when (command.content_type) {
                        "channel" -> {
                            val channel = ChannelsServerParam.findChannelBy(command.content_id.toInt())
                            if (channel == null) {
                                val error = com.priletra.android.tools.base.Error(command, command.source_device_id)
                                SilkCast.sendError(error)
                                operationLocker.release()
                                Util.log("can not find channel wit id [" + command.content_id + "]")
                                return@runOnUiThread
                            }
                            // The player is closed first. A background loop then checks every 10
                            // ms, closing any TV or PlayerActivity that is in front, until
                            // MainActivity is current. Only then does startTV run on the UI
                            // thread.
                            activity.close()
                            activity.doAsync {
                                // Wait until the player screens are closed and MainActivity is in front
                                while (App.getCurrentActivity() !is MainActivity) {
                                    Util.suspendThread(10L)
                                    // After closing a TV, continue skips the PlayerActivity check
                                    // for that pass.
                                    if (App.getCurrentActivity() is TV) {
                                        (App.getCurrentActivity() as TV).close()
                                        continue
                                    }
                                    if (App.getCurrentActivity() is PlayerActivity) {
                                        (App.getCurrentActivity() as PlayerActivity).close()
                                    }
                                }
                                uiThread {
                                    startTV(App.getCurrentActivity() as MainActivity, command)
                                }
                            }
                        }
                        "vod", "amediateka" -> startVod(activity, command)
                        else -> operationLocker.release()
                    }
                } else {
                    operationLocker.release()
                }
            } ?: operationLocker.release()
        } catch (e: Exception) {
            Util.log("Problem in post action => " + e)
        }
    }

    /**
     * Looks up the channel by the numeric content_id. A missing channel sends an Error and returns
     * the permit. Otherwise it shows the casting toast and starts TV with request code 3. On
     * success this method does not return the permit.
     */
    private fun startTV(activity: MainActivity, command: Command) {
        val channel = ChannelsServerParam.findChannelBy(command.content_id.toInt())

        if (channel == null) {
            val error = com.priletra.android.tools.base.Error(command, command.source_device_id)
            SilkCast.sendError(error)
            operationLocker.release()
            Util.log("can not find channel wit id [" + command.content_id + "]")
        } else {
            castMessage(activity, command)
            val intent = Intent(activity, TV::class.java)
            // An empty content_time gives 0L. Any other value goes through Priletra.stringToTime.
            val time = if (Util.isEmptyOrNull(command.content_time)) 0L else Priletra.stringToTime(command.content_time)
            // CHANNEL_ID is the channel's position in getChannels(), not its content_id. For
            // example, a channel with id 42 that is listed third is sent as 2.
            intent.putExtra("CHANNEL_ID", ChannelsServerParam.getChannels().indexOf(channel))
            intent.putExtra("CHANNEL_START_TIME", time)
            activity.startActivityForResult(intent, 3)
        }
    }

    /**
     * Returns the log prefix, for example "SilkCastCallback => ".
     */
    private fun getClassName(): String {
        return this.javaClass.simpleName + " => "
    }

    /**
     * Finds the VOD item by cover_id in two steps: first the top category, then the matching child
     * among its children. If either lookup fails, an Error is sent and the permit is returned.
     * Otherwise the method closes any player, waits for MainActivity, and then either loads what
     * is missing or starts the player.
     */
    private fun startVod(activity: Activity, command: Command) {
        val isAmediateka = command.content_type == "amediateka"

        val foundMovie = Vod.findTopVodCategoryByImageId(command.cover_id.toInt(), isAmediateka)
        if (foundMovie == null) {
            val error = com.priletra.android.tools.base.Error(command, command.source_device_id)
            SilkCast.sendError(error)
            Util.log("${getClassName()} can not found parent")
            operationLocker.release()
            return
        }

        val child = Vod.findCategoryByImageId(foundMovie.children, command.cover_id.toInt())
        if (child == null) {
            val error = com.priletra.android.tools.base.Error(command, command.source_device_id)
            SilkCast.sendError(error)
            Util.log("${getClassName()} can not found child")
            operationLocker.release()
            return
        }

        // The casting toast is shown before any player is closed.
        castMessage(activity, command)
        if (activity is TV) {
            Util.log("${getClassName()} closing TV activity for vod playback")
            activity.close()
        } else if (activity is PlayerActivity) {
            Util.log("${getClassName()} closing playerActivity")
            activity.close()
        }
        // This uses the same 10 ms polling loop as the channel path from PlayerActivity, so the
        // steps below always run with MainActivity in front.
        doAsync {
            // Wait until the player screens are closed and MainActivity is in front
            while (App.getCurrentActivity() !is MainActivity) {
                Util.suspendThread(10L)
                if (App.getCurrentActivity() is TV) {
                    (App.getCurrentActivity() as TV).close()
                    continue
                } else if (App.getCurrentActivity() is PlayerActivity) {
                    (App.getCurrentActivity() as PlayerActivity).close()
                }
            }
            uiThread {
                val newActivity = App.getCurrentActivity()
                // A child that is already expanding is skipped, and its load is left to finish on
                // its own.
                if (child.isExpanding) {
                    Util.log("${getClassName()} already loading this vod, so skipping this command")
                    operationLocker.release()
                    return@uiThread
                }
                // These override fields carry the cast's position to the player. overriddenIndexes
                // is "season,series", for example "1,3" for season_index 1 and series_index 3.
                child.overrideIndexesAndStarTime = true
                child.overriddenIndexes = command.season_index + "," + command.series_index
                // Here content_time is read as whole seconds, unlike the channel path, which uses
                // Priletra.stringToTime. For example, "90" becomes 90000 ms.
                child.overriddenStarTime = if (Util.isEmptyOrNull(command.content_time)) 0L else TimeUnit.SECONDS.toMillis(command.content_time.toLong())
                if (child.vodPref == null) {
                    child.vodPref = VodPref()
                }
                // For a category the chain is: load the children if they are null, then look up
                // the season and load if it is null, then look up the series and load if it is
                // null. Then load the series content if it is missing, and otherwise start the
                // player.
                if (child.isCategory) {
                    Util.log("${getClassName()} given movie ${child.name} is category")
                    if (child.children == null) {
                        Util.log("${getClassName()} children are null, so loading children")
                        NetworkTask.exec(Vod.getVodServerParam(newActivity, child, null, true))
                    } else {
                        val season: VodCategory?
                        try {
                            // An index outside the list is caught separately from other failures,
                            // such as a non-numeric index or a failed cast. Both cases show a
                            // toast and return the permit.
                            season = child.children[command.season_index.toInt()] as VodCategory?
                        } catch (e: IndexOutOfBoundsException) {
                            Util.log("${getClassName()}Can not retrieve season with index [" + command.season_index + "] sent from silk cast", Util.LogType.ERROR)
                            Util.toast(newActivity, "Can not retrieve season with index [" + command.season_index + "] sent from silk cast", true)
                            operationLocker.release()
                            return@uiThread
                        } catch (e: Exception) {
                            Util.log("${getClassName()}Problem, while trying to retrieve season with index [" + command.season_index + "] sent from silk cast", Util.LogType.ERROR)
                            Util.toast(newActivity, "Problem, while trying to retrieve season with index [" + command.season_index + "] sent from silk cast", true)
                            operationLocker.release()
                            return@uiThread
                        }

                        if (season == null) {
                            Util.log("${getClassName()} seasons are null, so loading season")
                            NetworkTask.exec(Vod.getVodServerParam(newActivity, child, null, true))
                        } else {
                            val series: VodCategory?
                            try {
                                series = season.children[command.series_index.toInt()] as VodCategory?
                            } catch (e: IndexOutOfBoundsException) {
                                Util.log("${getClassName()}Can not retrieve series with index [" + command.series_index + "] sent from silk cast", Util.LogType.ERROR)
                                Util.toast(newActivity, "Can not retrieve series with index [" + command.series_index + "] sent from silk cast", true)
                                operationLocker.release()
                                return@uiThread
                            } catch (e: Exception) {
                                Util.log("${getClassName()}Problem, while trying to retrieve series with index [" + command.series_index + "] sent from silk cast", Util.LogType.ERROR)
                                Util.toast(newActivity, "Problem, while trying to retrieve series with index [" + command.series_index + "] sent from silk cast", true)
                                operationLocker.release()
                                return@uiThread
                            }

                            if (series == null) {
                                Util.log("${getClassName()} series are null, so loading series")
                                NetworkTask.exec(Vod.getVodServerParam(newActivity, child, null, true))
                            } else if (series.vodContent == null) {
                                Util.log("${getClassName()} content is null, so loading content")
                                // The content loads on a background thread. The player then starts
                                // on the UI thread with child, which holds the override fields set
                                // above.
                                doAsync {
                                    AmediatekaServerParam(newActivity, ServerSignal.LOAD_VOD_CONTENT).loadVodContent(null, series)
                                    uiThread {
                                        Vod.startPlayer(newActivity, child, true)
                                    }
                                }
                            } else {
                                Util.log("${getClassName()} we have content, so starting vod")
                                Vod.startPlayer(newActivity, child, true)
                            }
                        }
                    }
                } else {
                    Util.log("${getClassName()} given ${child.name} is movie")
                    // For a single movie, the content is loaded when it is missing. Otherwise
                    // playback starts directly.
                    if (child.vodContent == null) {
                        NetworkTask.exec(Vod.getVodServerParamContent(newActivity, child, null, true), true)
                    } else {
                        Vod.startPlayer(newActivity, child, true)
                    }
                }
            }
        }
    }

    /**
     * Handles three payload shapes. With "code", only 404 is acted on: it shows a top toast saying
     * the channel or VOD was not found, chosen by content_type. With "error", the string is shown
     * in a toast and logged. Anything else is only logged.
     */
    fun error(data: JSONObject) {
        if (data.has("code")) {
            val errorObj = Gson().fromJson(data.toString(), com.priletra.android.tools.base.Error::class.java)
            if (errorObj.code == 404) {
                Util.log(errorObj.message)
                val activity = App.getCurrentActivity()
                activity?.runOnUiThread {
                    // The previous not-found toast is cancelled so repeated errors do not queue
                    // up.
                    contentNotFoundToast?.cancel()
                    val layout = activity.layoutInflater.inflate(R.layout.silk_cast_info_popup, null)
                    val text = layout.findViewById<TextView>(R.id.info)
                    val message = if (errorObj.data.content_type == "channel") R.string.silkCastChannelNotFound
                    else R.string.silkCastVodNotFound
                    text.text = Util.getStrFromRes(activity, message)
                    contentNotFoundToast = Toast(activity)
                    contentNotFoundToast?.setGravity(Gravity.TOP, 0, 0)
                    contentNotFoundToast?.setDuration(Toast.LENGTH_LONG)
                    contentNotFoundToast?.setView(layout)
                    contentNotFoundToast?.show()
                }
            }
        } else if (data.has("error")) {
            val activity = App.getCurrentActivity()
            activity?.runOnUiThread {
                Util.toast(activity, "Problem with cast: [" + data.getString("error") + "]", true)
            }
            Util.log("Problem with cast: [" + data.getString("error") + "]")
        } else {
            Util.log("Problem with cast " + data)
        }
    }

    /**
     * Does nothing unless an activity is current. Otherwise it can show a WebSocket error toast,
     * and it always resets SilkCast and connects again.
     */
    fun reconnect(webSocketIndicator: Boolean)  {
        Util.log("reconnect")
        val activity = App.getCurrentActivity()
        if (activity != null) {
            if (webSocketIndicator) {
                activity.runOnUiThread {
                    webSocketErrorToast?.cancel()
                    val layout = activity.layoutInflater.inflate(R.layout.silk_cast_info_popup, null)
                    val text = layout.findViewById<TextView>(R.id.info)
                    text.text = Util.getStrFromRes(activity, R.string.silkCastWebSocketErrorMSG)
                    webSocketErrorToast = Toast(activity)
                    webSocketErrorToast?.setGravity(Gravity.TOP, 0, 0)
                    webSocketErrorToast?.setDuration(Toast.LENGTH_LONG)
                    webSocketErrorToast?.setView(layout)
                    webSocketErrorToast?.show()
                }
            }
            // SilkCast is reset before connect, so the new connection starts from cleared state.
            SilkCast.reset(true)
            Util.log("Trying to reconnect to Silk cast proxy")
            SilkCast.connect()
        }
    }

    /**
     * This state is shared by every instance of the class.
     */
    companion object {
        /**
         * The last toast of each kind is kept so that it can be cancelled before a new one is
         * shown.
         */
        @Volatile private var castingToast: Toast? = null
        @Volatile internal var contentNotFoundToast: Toast? = null
        @Volatile internal var webSocketErrorToast: Toast? = null
        /**
         * This semaphore has one permit, so only one cast runs at a time.
         */
        @Volatile internal var operationLocker: Semaphore = Semaphore(1)
        /**
         * Maps a device uuid to its open pair or cast dialog. It is read and written inside
         * runOnUiThread blocks.
         */
        val tmpPairReqDialogMap: MutableMap<String, Dialog> = mutableMapOf()

        /**
         * Lets code outside this class return the cast permit. startTV and the VOD start paths
         * keep the permit when they succeed.
         */
        fun releaseOperationLocker() {
            operationLocker.release()
        }

        /**
         * Shows a top toast naming the sending device, or "Smartphone" if the device is not in the
         * paired list. Any exception is only logged.
         */
        internal fun castMessage(activity: Activity, command: Command) {
            try {
                Util.log("Showing cast toast " + activity)
                castingToast?.cancel()
                val layout = activity.layoutInflater.inflate(R.layout.silk_cast_info_popup, null)
                val pairings = findDeviceByUUID(command.source_device_id)
                val message = layout.findViewById<TextView>(R.id.info)
                message.text = "Casting from: " + (pairings?.device ?: "Smartphone")
                castingToast = Toast(activity)
                castingToast?.setGravity(Gravity.TOP, 0, 0)
                castingToast?.setDuration(Toast.LENGTH_LONG)
                castingToast?.setView(layout)
                castingToast?.show()
            } catch (e: Exception) {
                Util.log("problem in castMessage => " + e)
            }
        }

        /**
         * Find device by UUID.
         *
         * @param uuid
         * Universal unique id of a device
         *
         * @return
         * If device with given uuid is found, return it as Pairings,
         * otherwise return null.
         */
        internal fun findDeviceByUUID(uuid: String): Pairings? {
            // Returns the first device with a matching uuid, so if the list holds duplicates, the
            // earliest one wins.
            return SilkCast.pairDeviceList.find { it.uuid == uuid }
        }
    }
}
