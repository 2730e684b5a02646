/*
 * Shows one Leanback row of channel cards and tunes the hosting TV activity to a clicked channel.
 * On activity creation the fragment registers itself as selection and click listener, sets a rows
 * adapter and fills its single row from the shared channel list, filtered by the selected
 * categories. updateChannels swaps that row for a new one, then scrolls to the activity's current
 * channel through a one-shot observer that fires once the new row is inserted. The last selected
 * card is remembered so requestFocus can return focus to it.
 */
package com.priletra.android.generic.tv.app.home.channels.tv.griddata

import android.os.Bundle
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.home.channels.tv.TV
import com.priletra.android.generic.tv.app.home.home.ChannelCardPresenter
import com.priletra.android.generic.tv.app.networking.http.CategoriesServerParam
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Channel

class ChanCardRowsFragment : RowsSupportFragment(), OnItemViewSelectedListener, OnItemViewClickedListener {
    /**
     * Last selected card holder, written by onItemSelected and read by requestFocus; it stays null
     * until a card has been selected.
     */
    var itemViewHolder: Presenter.ViewHolder? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        onItemViewSelectedListener = this
        onItemViewClickedListener = this

        // The 0 goes to ListRowPresenter as the focus zoom factor; card spacing and row height are
        // set by ChannelListRowPresenterPlayer when the row is bound.
        val rowPresenter = ChannelListRowPresenterPlayer(0)
        rowPresenter.shadowEnabled = false
        rowPresenter.shadowEnabled = false
        rowPresenter.selectEffectEnabled = false
        rowPresenter.headerPresenter

        // The outer adapter holds rows, not cards; it must be set before addChannels, which casts
        // it back to ArrayObjectAdapter and appends the channel row.
        adapter = ArrayObjectAdapter(rowPresenter)

        addChannels()
    }

    private fun addChannels() {
        val cardPresenter = ChannelCardPresenter(activity!!, this)

        val adapter = ArrayObjectAdapter(cardPresenter)

        // Category -1 means "all categories": an empty selection or one containing -1 shows every
        // channel. For example, a selection of [3, 7] keeps only channels having category 3 or 7.
        if (CategoriesServerParam.getSelectedCategories().size > 0 && !CategoriesServerParam.getSelectedCategories().contains(-1)) {

            //Add only selected category channels.
            val selectedCategoriesChannels: MutableList<Channel> = ArrayList()
            for (channel in ChannelsServerParam.getChannels()) {
                for (id in channel.getCategoryIds()) {
                    if (CategoriesServerParam.getSelectedCategories().contains(id)) {
                        selectedCategoriesChannels.add(channel)
                        // Stops after the first match, so a channel in several selected categories
                        // is added only once.
                        break
                    }
                }
            }

            adapter.addAll(0, selectedCategoriesChannels!!)

        } else {
            //Add All channels.
            if (!CategoriesServerParam.getSelectedCategories().contains(-1))
                // Stores -1 in the shared selection, so later calls take the all-channels branch
                // even if the selection was empty before.
                CategoriesServerParam.getSelectedCategories().add(-1)

            adapter.addAll(0, ChannelsServerParam.getChannels()!!)
        }

        val headerTitle = Util.getStrFromRes(activity, R.string.channels)
        val header = HeaderItem(0, headerTitle)
        (getAdapter() as ArrayObjectAdapter).add(ListRow(header, adapter))
    }

    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        this.itemViewHolder = itemViewHolder
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        // No channel is tuned while the TV activity reports that its menu should be shown, when
        // the item is null, or when the network is down. Nothing is tuned if the host is not a TV
        // activity.
        var tvActivity: TV? = null
        if (activity is TV) {
            tvActivity = activity as TV
            if (tvActivity.menuShouldBeShown())
                return
        }

        if (item == null)
            return

        if (!Util.isNetworkConnected(activity))
            return

        //Play new channel.
        tvActivity?.tuneToContent(item as Channel, 0L)
    }

    override fun onStop() {
        super.onStop()
        // Cancels pending card tasks whenever the fragment stops.
        ChannelCardPresenter.cancelThreadPoolTasks()
    }

    fun scrollToCurrentItem(channel: Channel) {
        // The position comes from the full channel list, so it matches the row only when all
        // channels are shown. indexOf returns -1 for a channel that is not in the list.
        val position = ChannelsServerParam.getChannels()!!.indexOf(channel)
        val itemPositionTask = ListRowPresenter.SelectItemViewHolderTask(position)
        itemPositionTask.isSmoothScroll = false
        // Row 0 is the only row; the task then selects the card at the given position inside it,
        // without animation.
        setSelectedPosition(0, false, itemPositionTask)
    }

    fun scrollToCurrentItem(position: Int) {
        val itemPositionTask = ListRowPresenter.SelectItemViewHolderTask(position)
        itemPositionTask.isSmoothScroll = false
        setSelectedPosition(0, false, itemPositionTask)
    }

    /**
     * Replaces the channel row with the given channels, or with all channels when none are given.
     */
    fun updateChannels(channels: List<Channel>?) {
        val cardPresenter = ChannelCardPresenter(activity!!, this)
        val adapter = ArrayObjectAdapter(cardPresenter)
        if (null == channels) {
            adapter.addAll(0, ChannelsServerParam.getChannels()!!)
        } else {
            adapter.addAll(0, channels)
        }

        //Header.
        val header = HeaderItem(0, "")
        val tarAdapter = (getAdapter() as ArrayObjectAdapter)

        // Removing row 0 before registering the observer means the observer only sees the
        // insertion of the new row below.
        tarAdapter.removeItems(0, 1)
        tarAdapter.notifyArrayItemRangeChanged(0, 1)
        tarAdapter.registerObserver(object : ObjectAdapter.DataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                // Unregisters on the first insertion, so the scroll runs once per updateChannels
                // call.
                tarAdapter.unregisterObserver(this)

                //Select the current channel once the new row is inserted.
                val currentChannel = (activity!! as TV).curChan
                val currentChannelPosition = ChannelsServerParam.getChannels()!!.indexOf(currentChannel)
                // The position is looked up in the list actually shown: the given channels, or all
                // channels when none are given.
                val changeChannelPosition = if (null != channels) channels!!.indexOf(currentChannel) else currentChannelPosition
                scrollToCurrentItem(changeChannelPosition)
            }
        })

        tarAdapter.add(ListRow(header, adapter))
        tarAdapter.notifyArrayItemRangeChanged(0, 1)
    }

    fun requestFocus() {
        // Does nothing if no card has been selected yet.
        itemViewHolder?.apply {
            this.view?.apply {
                this.requestFocus()
            }
        }
    }
}
