/*
 * Lists the paired devices currently marked connected and, on click, sends the stored command to
 * the chosen one. onCreate installs a one-column grid presenter with shadows off.
 * onActivityCreated registers this fragment as the click listener and sets an empty adapter drawn
 * by ActiveDevicePresenter. onResume refills that adapter from SilkCast.pairDeviceList every time
 * the fragment resumes. Both fields are filled in by ActiveDeviceListDialog before the fragment is
 * committed.
 */
package com.priletra.android.generic.tv.app.home.silkcast

import android.app.Activity
import android.os.Bundle
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.priletra.android.generic.tv.app.home.vod.player.SeriesListFragment
import com.priletra.android.generic.tv.app.networking.silkcast.SilkCast
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Command
import com.priletra.android.tools.base.Pairings

class ActiveDeviceListFragment : VerticalGridSupportFragment(), OnItemViewClickedListener {
    var dialogFragment: ActiveDeviceListDialog? = null
    var command: Command? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            val gridPresenter = SeriesListFragment.CustomVerticalGridPresenter(activity as Activity, 0, false)
            gridPresenter.shadowEnabled = false
            // A single column makes the grid behave as a plain vertical list of devices.
            gridPresenter.numberOfColumns = 1
            setGridPresenter(gridPresenter)
        } catch (e: Exception) {
            Util.log("Problem in ActiveDeviceListFragment => onCreate => $e")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        try {
            super.onActivityCreated(savedInstanceState)

            // Clicks reach onItemClicked below, which needs command and dialogFragment to be set.
            onItemViewClickedListener = this

            val presenter = ActiveDevicePresenter(activity as Activity)
            adapter = ArrayObjectAdapter(presenter)
        } catch (e: Exception) {
            Util.log("Problem in ActiveDeviceListFragment => onActivityCreated => $e")
        }
    }

    override fun onResume() {
        try {
            super.onResume()

            // The adapter is still null if onActivityCreated failed, so there is nothing to
            // refill.
            if (adapter == null) {
                return
            }

            // The old size is taken before clear() so the change notice covers the rows that were
            // removed.
            val count = (adapter as ArrayObjectAdapter).size()
            (adapter as ArrayObjectAdapter).clear()
            (adapter as ArrayObjectAdapter).notifyArrayItemRangeChanged(0, count)
            // This takes a snapshot at resume time. For example, with three paired devices of
            // which two are connected, the list shows those two in list order. A device that
            // changes state later keeps its row until the next resume.
            if(SilkCast.pairDeviceList.isNotEmpty()) {
                val pairDeviceListActive: MutableList<Pairings> = ArrayList()
                for (device in SilkCast.pairDeviceList) {
                    if (device.connected) {
                        pairDeviceListActive.add(device)
                    }
                }
                (adapter as ArrayObjectAdapter).addAll(0, pairDeviceListActive)
                (adapter as ArrayObjectAdapter).notifyArrayItemRangeChanged(0, pairDeviceListActive.size)
            }
        } catch (e: Exception) {
            Util.log("Problem in ActiveDeviceListFragment => onResume => $e")
        }
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        try {
            // Only Pairings items trigger an action; any other clicked item is ignored.
            if (item is Pairings) {
                // This mutates the shared Command passed to show(), overwriting device_id with the
                // chosen device's uuid.
                command?.device_id = item.uuid
                // With a null command nothing is sent and the dialog stays open.
                if (command != null) {
                    SilkCast.sendCommand(command!!)

                    // If dialogFragment was never set, the command is still sent but the dialog
                    // remains on screen.
                    dialogFragment?.dismiss()
                }
            }
        } catch (e: Exception) {
            Util.log("Problem in ActiveDeviceListFragment => onItemClicked => $e")
        }
    }
}
