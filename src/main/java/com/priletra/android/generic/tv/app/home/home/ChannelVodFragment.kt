/*
 * Builds a leanback rows screen of up to three horizontal rows: watch history (header id 0),
 * channels (id 1) and the children of the first Amediateka category (id 2). Each row is added only
 * when the matching server data reports it is loaded. The order of the add calls fixes the row
 * order. Clicks either switch the main menu, start the TV activity, start a network request or
 * start the player. The companion field firstItemIndex is shared with ChannelVodListRowPresenter,
 * which reads it to style the top row's title. onStop and refreshData reset it, so the next
 * setupData computes it again.
 */
package com.priletra.android.generic.tv.app.home.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.home.channels.tv.TV
import com.priletra.android.generic.tv.app.home.vod.Vod
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Channel
import com.priletra.android.tools.base.vod.VodCategory

class ChannelVodFragment : RowsSupportFragment(), OnItemViewSelectedListener, OnItemViewClickedListener {
    /**
     * Holds the isAmediateka flag of the last clicked non-placeholder category, which is passed to
     * every Vod call.
     */
    private var amediateka = false

    /**
     * These three are updated by onItemSelected; lastRow is true when the selected row is the
     * adapter's final row.
     */
    var currentView : View? = null
    var row : Row? = null
    var lastRow : Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        onItemViewSelectedListener = this
        onItemViewClickedListener = this

        // Shadows, the select dim effect and the stock header are all off, because
        // ChannelVodListRowPresenter draws its own title view.
        val rowPresenter = ChannelVodListRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE)
        rowPresenter.shadowEnabled = false
        rowPresenter.selectEffectEnabled = false
        rowPresenter.headerPresenter = null

        // The adapter must exist before setupData, because every add method casts it and appends
        // to it.
        adapter = ArrayObjectAdapter(rowPresenter)
        setupData()
    }

    /**
     * Cleared in onStop so that onResume knows it must rebuild the rows.
     */
    private var dataWasSet = true

    /**
     * Rows are appended in call order. If history is empty but channels are loaded, the channel
     * row becomes position 0. The notify call always covers a fixed range of four positions,
     * whatever number of rows was added.
     */
    fun setupData() {
        if (AmediatekaServerParam.dataLoaded) {
            addRecent()
        }
        if (ChannelsServerParam.dataLoaded) {
            addChas()
        }
        if (AmediatekaServerParam.dataLoaded) {
            addAmedia()
        }
        dataWasSet = true
        (adapter as ArrayObjectAdapter).notifyArrayItemRangeChanged(0, 4)
    }

    /**
     * Adds the row only when history is non-empty, so an empty history leaves no header. A history
     * row is always first, so it claims firstItemIndex 0.
     */
    fun addRecent() {
        val currentAdapter = adapter as ArrayObjectAdapter

        if (AmediatekaServerParam.getHistory().size > 0) {
            val cardPresenter = VodCatCardPresenter(activity as Activity, true, this)
            val listRowAdapter = ArrayObjectAdapter(cardPresenter)
            listRowAdapter.addAll(0, AmediatekaServerParam.getHistory())
            val header = HeaderItem(0, Util.getStrFromRes(activity, R.string.lastSeen))
            currentAdapter.add(ListRow(header, listRowAdapter))
            firstItemIndex = 0
        }
    }

    /**
     * The channel row is added even for an empty channel list, because it always holds the
     * placeholder card. It claims firstItemIndex 1 only if no history row set it first. For
     * example, with empty history the index stays -1 and then becomes 1.
     */
    fun addChas() {
        val currentAdapter = adapter as ArrayObjectAdapter

        val cardPresenter = ChannelCardPresenter(activity as Activity, this)
        val listRowAdapter = ArrayObjectAdapter(cardPresenter)
        listRowAdapter.addAll(0, ChannelsServerParam.getChannels())

        // Leading card with id -1 opens the full channel list
        val allInOne = Channel()
        allInOne.setId(-1)
        // Inserted at index 0 after addAll, so the placeholder comes before every real channel.
        listRowAdapter.add(0, allInOne)

        val channelsName = Util.getStrFromRes(activity, R.string.channels)

        val header = HeaderItem(1, channelsName)
        currentAdapter.add(ListRow(header, listRowAdapter))
        if (firstItemIndex == -1) {
            firstItemIndex = 1
        }
    }


    /**
     * Never changes firstItemIndex, so when this is the only row the index stays -1.
     */
    fun addAmedia() {
        val currentAdapter = adapter as ArrayObjectAdapter

        if (AmediatekaServerParam.getVodList() != null && AmediatekaServerParam.getVodList().size > 0) {
            val cardPresenter = VodCatCardPresenter(activity as Activity, true, this)
            val listRowAdapter = ArrayObjectAdapter(cardPresenter)
            listRowAdapter.addAll(0, (AmediatekaServerParam.getVodList()[0] as VodCategory).children)

            // Leading card with id -1 opens the full Amediateka section
            val allInOne = VodCategory()
            allInOne.isAmediateka = true
            allInOne.setId(-1)
            listRowAdapter.add(0, allInOne)

            val amediatekaName = Util.getStrFromRes(activity, R.string.amediateka)


            val header = HeaderItem(2, amediatekaName)
            currentAdapter.add(ListRow(header, listRowAdapter))
        }
    }

    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if (item == null) {
            return
        }
            currentView = itemViewHolder?.view
            this.row = row

        // Compared by equality against the last element, so this stays correct whatever the number
        // of rows.
        lastRow = adapter.get(adapter.size() - 1) == row
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if (item == null)
            return

        if (item is Channel) {


            // The leading "all channels" card opens menu item 3, the channel list.
            if(item.id == -1){

                (activity as MainActivity).openMenuItem(3)
            }else{


                val intent = Intent(activity, TV::class.java)

                // The extra is the item's position in ChannelsServerParam.getChannels(), not its
                // id. It is -1 if the item is not in that list.
                intent.putExtra("CHANNEL_ID", ChannelsServerParam.getChannels().indexOf(item))
                (activity as MainActivity).startActivityForResult(intent, 3)
                Util.log("start activity for result: 3")
            }
        } else {
            val vodCat = item as VodCategory

            if(vodCat.id == -1){

                (activity as MainActivity).openMenuItem(if (vodCat.isAmediateka) 5 else 6)
            }else{

                amediateka = vodCat.isAmediateka
                // While isExpanding is set, the click does nothing.
                if (vodCat.isExpanding)
                    return
                if (vodCat.isCategory) {
                    // A category with no children is fetched through NetworkTask first; a category
                    // with loaded children goes straight to the player.
                    if (vodCat.children == null) {
                        NetworkTask.exec(Vod.getVodServerParam(activity as Activity, vodCat, itemViewHolder as Presenter.ViewHolder, amediateka))
                    } else {
                        Vod.startPlayer(activity as Activity, vodCat, amediateka)
                    }
                } else {
                    // A leaf with no vodContent is fetched first, with the extra true argument;
                    // otherwise it plays at once.
                    if (vodCat.vodContent == null) {
                        NetworkTask.exec(Vod.getVodServerParamContent(activity as Activity, vodCat, itemViewHolder as Presenter.ViewHolder, amediateka), true)
                    } else {
                        Vod.startPlayer(activity as Activity, vodCat, amediateka)
                    }
                }
            }
        }
    }

    val isFirstRow: Boolean
        get() {
            if (row != null && adapter != null) {
                // Compares header items by identity, so the result is true only for the exact
                // HeaderItem object of the adapter's first row.
                return (adapter.get(0) as ListRow).headerItem === row?.getHeaderItem()
            }
            return false
        }

    /**
     * Resetting firstItemIndex here lets the next setupData choose the top row again from whatever
     * data is loaded then.
     */
    override fun onStop() {
        super.onStop()
        dataWasSet = false
        ChannelCardPresenter.cancelThreadPoolTasks()
        firstItemIndex = -1
    }

    override fun onResume() {
        super.onResume()
        // The rows are rebuilt only after an onStop, not on the first resume.
        if (!dataWasSet) {
            val currentAdapter = adapter as ArrayObjectAdapter
            currentAdapter.clear()
            currentAdapter.notifyArrayItemRangeChanged(0, 4)
            setupData()
        }
    }

    /**
     * Rebuilds the rows unconditionally, also resetting firstItemIndex so the top row is chosen
     * again.
     */
    fun refreshData() {
        firstItemIndex = -1
        val currentAdapter = adapter as ArrayObjectAdapter
        currentAdapter.clear()
        currentAdapter.notifyArrayItemRangeChanged(0, 4)
        setupData()
    }

    fun clearData() {
        // Returns early when there is no adapter yet, for example before onActivityCreated.
        if (adapter == null)
            return
        val currentAdapter = adapter as ArrayObjectAdapter
        currentAdapter.clear()
        currentAdapter.notifyArrayItemRangeChanged(0, 4)
    }

    fun addVod() {

    }

    companion object {
        /**
         * The header id of the topmost row, or -1 while no row has claimed it. It lives in the
         * companion, so it is shared by every fragment instance and read by the presenter.
         */
        var firstItemIndex = -1
    }


}
