/*
 * Shows the channel catalog as Leanback rows: one row per category that has at least one channel,
 * or a single row of every channel when there are no categories. onActivityCreated installs the
 * row presenter and the root ArrayObjectAdapter before setupData fills that adapter from the
 * shared server-param objects. Selecting a card updates the position flags and curChan and
 * forwards the channel to the ChannelFragment preview. A click opens the TV activity, and onResume
 * reselects the session's current channel.
 */
package com.priletra.android.generic.tv.app.home.channels

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.home.channels.tv.TV
import com.priletra.android.generic.tv.app.home.home.ChannelCardPresenter
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.CategoriesServerParam
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam
import com.priletra.android.generic.tv.app.networking.http.UserServerParam
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Channel

class ChannelRowsFragment : RowsSupportFragment(), OnItemViewSelectedListener, OnItemViewClickedListener {

    var isLangGeo: Boolean = false
    var curChan: Channel? = null
    /**
     * These three flags are recomputed on every selection: whether the row is the first or last
     * row, and whether the item is the first in its row.
     */
    var firstRow = false
    var lastRow = false
    var firstItem = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setOnItemViewSelectedListener(this)
        setOnItemViewClickedListener(this)
        val presenter = ChannelListRowPresenter(0).apply {
            setShadowEnabled(false)
            setSelectEffectEnabled(false)
            setSelectEffectEnabled(false)
            headerPresenter = null
        }
        // The stored language defaults to "ge", so the "ge" labels are used unless another
        // language has been saved.
        isLangGeo = "ge".equals(Util.get(activity, "APP_LANGUAGE", "ge"))
        adapter = ArrayObjectAdapter(presenter)
        setupData()
    }

    fun setupData() {
        Util.log("ChannelRowsFragment => setupData =>")
        val account = if (UserServerParam.isLoggedIn()) UserServerParam.getAccount() else null
        val userStatus = account?.userStatus
        // A logged-in account with status 0 needs only channel data; any other case, including no
        // login, also waits for Amediateka data. An early return leaves the adapter without rows.
        if (account != null && userStatus != null && userStatus.status == 0) {
            if (!ChannelsServerParam.dataLoaded) return
        } else {
            if (!ChannelsServerParam.dataLoaded) return
            if (!AmediatekaServerParam.dataLoaded) return
        }

        var rowPosition = 0L
        // With no categories, every channel goes into one row with header id 0.
        if (CategoriesServerParam.getCategories().isEmpty()) {
            val listRowAdapter = ArrayObjectAdapter(ChannelCardPresenter(activity as Activity, this))
            listRowAdapter.addAll(0, ChannelsServerParam.getChannels())
            val header = HeaderItem(0L, if (isLangGeo) "ყველა" else "All")
            (adapter as ArrayObjectAdapter).add(ListRow(header, listRowAdapter))
        } else for (category in CategoriesServerParam.getCategories()) {
            val listRowAdapter = ArrayObjectAdapter(ChannelCardPresenter(activity as Activity, this))
            for (channel in ChannelsServerParam.getChannels()) {
                if (channel.categoryIds.contains(category.id)) listRowAdapter.add(channel)
            }
            // Empty categories add no row and do not advance rowPosition, so header ids stay
            // consecutive: categories A (2 channels), B (0) and C (1) give rows with ids 0 and 1.
            if (listRowAdapter.size() == 0) continue

            val header = HeaderItem(rowPosition++, if (isLangGeo) category.nameGe else category.name)
            (adapter as ArrayObjectAdapter).add(ListRow(header, listRowAdapter))
        }
    }

    override fun onItemSelected(
        itemViewHolder: Presenter.ViewHolder?, item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?, row: Row?
    ) {
        if (item == null) return

        // The comparisons use row identity in the root adapter. The ListRow cast holds because
        // setupData adds only ListRows.
        firstRow = adapter[0] == row
        lastRow = adapter[adapter.size() - 1] == row
        val listRow = row as ListRow
        val firstOfRow = listRow.adapter?.get(0)
        firstItem = firstOfRow == item

        val channel = item as Channel
        curChan = channel
        val currentFragment = Util.getCurrentFragment(activity, R.id.contentFragment)

        // A selection can still come while another screen replaces the channel list.
        (currentFragment as? ChannelFragment)?.setupPreviewData(channel)
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?, item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?, row: Row?
    ) {
        if (item == null) return

        val intent = Intent(activity, TV::class.java)
        val channels: List<Channel> = ChannelsServerParam.getChannels()
        // The extra is the channel's position in the full channel list, not its column in the
        // clicked row. indexOf gives -1 if the channel is not in that list.
        val index = channels.indexOf(item)
        intent.putExtra("CHANNEL_ID", index)

        (activity as MainActivity).startActivityForResult(intent, 3)
    }

    override fun onStop() {
        super.onStop()

        // Cancels pending card tasks in the presenter's shared pool once the screen is no longer
        // visible.
        ChannelCardPresenter.cancelThreadPoolTasks()
    }

    override fun onResume() {
        super.onResume()

        try {
            val curChannel = SessionServerParam.getCurChannel()
            if (curChannel != null) {
                val rootArrayAdapter = adapter as ArrayObjectAdapter
                val rootRowsSize = rootArrayAdapter.size()
                // break only leaves the column loop. A channel listed under several categories is
                // therefore selected in each of its rows in turn, and the last such row wins.
                for (xRow in 0 until rootRowsSize) {
                    val listRow = rootArrayAdapter[xRow] as ListRow
                    val listArrayAdapter = listRow.adapter as ArrayObjectAdapter
                    val listArrayAdapterSize = listArrayAdapter.size()
                    for (xCol in 0 until listArrayAdapterSize) {
                        // The task moves the selection to column xCol once row xRow is selected.
                        val holder = ListRowPresenter.SelectItemViewHolderTask(xCol)
                        val channel = listArrayAdapter[xCol] as Channel
                        if (channel == curChannel) {
                            setSelectedPosition(xRow, true, holder)
                            break
                        }
                    }
                }

                // Unlike onItemSelected, this cast throws if another fragment is shown. The catch
                // below logs that, along with any cast failure in the loops.
                val currentFragment = Util.getCurrentFragment(activity, R.id.contentFragment)
                (currentFragment as ChannelFragment).setupPreviewData(curChannel)
            }
        } catch (ex: Exception) {
            Util.log("Problem, while trying to setupPreviewData: $ex")
        }

    }
}
