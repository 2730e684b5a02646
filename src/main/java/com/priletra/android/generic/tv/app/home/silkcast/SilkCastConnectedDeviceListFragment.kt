/*
 * Shows the paired cast devices as a one-column leanback grid, filled from the shared
 * pairDeviceList and drawn by SilkCastDevicePresenter. onCreate sets up the grid presenter,
 * onActivityCreated adds the listeners and an empty ArrayObjectAdapter, and each onResume rebuilds
 * the rows and puts focus back on the last selected item. Clicking a row opens a confirm dialog.
 * Confirming removes that pairing from the shared list and the adapter, disconnects it by uuid,
 * and, if no pairings remain, gives focus back to the SilkCastFragment token view. add, remove and
 * refresh let other code keep the rows in step with pairDeviceList.
 */
package com.priletra.android.generic.tv.app.home.silkcast

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.home.vod.player.SeriesListFragment
import com.priletra.android.generic.tv.app.networking.silkcast.SilkCast.Companion.disconnect
import com.priletra.android.generic.tv.app.networking.silkcast.SilkCast.Companion.pairDeviceList
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Pairings

class SilkCastConnectedDeviceListFragment : VerticalGridSupportFragment(), OnItemViewSelectedListener, OnItemViewClickedListener {

    /**
     * Holds the view holder of the last selected row, set in onItemSelected; it stays null until a
     * row is selected, and then focus() does nothing.
     */
    private var itemViewHolder: Presenter.ViewHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One column, no zoom highlight and no shadow, so the grid acts as a plain vertical list.
        val gridPresenter = SeriesListFragment.CustomVerticalGridPresenter(activity as Activity, FocusHighlight.ZOOM_FACTOR_NONE, false)
        gridPresenter.shadowEnabled = false
        gridPresenter.numberOfColumns = 1
        setGridPresenter(gridPresenter)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onItemViewClickedListener = this
        setOnItemViewSelectedListener(this)
        // updateData returns early until this adapter is set.
        adapter  = ArrayObjectAdapter(SilkCastDevicePresenter(activity as Activity))
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds on every resume so pairings changed while the fragment was paused are shown.
        updateData()
        focus()
    }

    fun focus() {
        itemViewHolder?.view?.requestFocus()
    }

    fun updateData() {
        Util.log("updateData in list fragment")
        if (adapter == null) {
            return
        }

        // The size is read before clear so the notice covers the rows that were shown; with 3 old
        // rows, rows 0 to 2 are notified.
        val itemCount = (adapter as ArrayObjectAdapter).size()
        (adapter as ArrayObjectAdapter).clear()
        (adapter as ArrayObjectAdapter).notifyArrayItemRangeChanged(0, itemCount)

        // Inserting at index 0 keeps the rows in the same order as pairDeviceList.
        if (!pairDeviceList.isEmpty()) {
            (adapter as ArrayObjectAdapter).addAll(0, pairDeviceList)
            (adapter as ArrayObjectAdapter).notifyArrayItemRangeChanged(0, pairDeviceList.size)
        }
    }

    /**
     * Appends one row without touching pairDeviceList, so the caller must update that list too;
     * with 2 rows, the new one lands at index 2 and only that slot is notified.
     */
    fun add(newPairedDevice: Pairings) {
        val itemCount = (adapter as ArrayObjectAdapter).size()
        (adapter as ArrayObjectAdapter).add(newPairedDevice)
        (adapter as ArrayObjectAdapter).notifyArrayItemRangeChanged(itemCount, 1)
    }

    /**
     * ArrayObjectAdapter.remove matches the item by equality; with 4 rows before, rows 0 to 2 are
     * then notified.
     */
    fun remove(newPairedDevice: Pairings) {
        Util.log("remove device => $newPairedDevice")

        val itemCount = (adapter as ArrayObjectAdapter).size()
        (adapter as ArrayObjectAdapter).remove(newPairedDevice)
        (adapter as ArrayObjectAdapter).notifyArrayItemRangeChanged(0, itemCount - 1)
    }

    override fun onItemSelected(
            itemViewHolder: Presenter.ViewHolder?,
            item: Any?,
            rowViewHolder: RowPresenter.ViewHolder?,
            row: Row?
    ) {
        // Kept so that focus() can return to this row after a resume.
        this.itemViewHolder = itemViewHolder
    }

    override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder?,
            item: Any?,
            rowViewHolder: RowPresenter.ViewHolder?,
            row: Row?
    ) {
        // Clicks on items that are not Pairings are ignored.
        val itemData = item as? Pairings?: return

        //disconnect device from user
        val dialog = Util.create(
            activity as Activity,
            false,
            true,
            true,
            R.layout.silk_cast_pair_request_dialog
        )

        val device: TextView = dialog.findViewById(R.id.info)
        device.text = Util.getStrFromRes(activity as Activity, R.string.silkCastDisconnect)

        Helper.setFont(activity as Activity, dialog.findViewById(R.id.cancel), FontName.ONLY_BOLD)
        dialog.findViewById<Button>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }

        Helper.setFont(activity as Activity, dialog.findViewById(R.id.ok), FontName.ONLY_BOLD)
        dialog.findViewById<Button>(R.id.ok).setOnClickListener {
            dialog.dismiss()

            // The shared list is updated before the adapter, so a later updateData cannot bring
            // the row back, and only then is the device disconnected.
            pairDeviceList.remove(itemData)
            remove(itemData)
            disconnect(itemData.uuid)

            // When the last pairing is gone, the token view is made focusable again and the layout
            // animates back.
            if (pairDeviceList.isEmpty() && activity is MainActivity) {
                val currentFragment = Util.getCurrentFragment(activity as FragmentActivity, R.id.contentFragment)
                if (currentFragment is SilkCastFragment) {
                    currentFragment.view!!.findViewById<TextView>(R.id.token).isFocusableInTouchMode = true
                    currentFragment.view!!.findViewById<TextView>(R.id.token).isFocusable = true
                    currentFragment.animateUiChanges(true)
                }
            }
        }

        dialog.show()
    }

    /**
     * Redraws the current rows without changing them; a failed cast, such as when no adapter is
     * set yet, is only logged.
     */
    fun refresh() {
        try {
            Util.log("refreshing list")
            val adapter = getAdapter()
            (adapter as ArrayObjectAdapter).notifyArrayItemRangeChanged(0, adapter.size())
        }
        catch (e: Exception) {
            Util.log("Problem in silk cast => refresh connected device list => $e")
        }
    }
}
