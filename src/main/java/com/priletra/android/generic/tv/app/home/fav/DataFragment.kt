/*
 * Shows favourites as leanback rows: one row of favourite channels and one of Amediateka VOD
 * categories, each added only when it has items. Rows are built only after both
 * ChannelsServerParam and AmediatekaServerParam report dataLoaded. onPause clears dataWasSet, so
 * the next onResume rebuilds the rows, and refreshData rebuilds them on demand. Selection is kept
 * in itemViewHolder, row and firstItem so the host can restore focus and ask where the focus is. A
 * click opens the item, or in deleteMode removes it and clears its favourite flag.
 */
package com.priletra.android.generic.tv.app.home.fav

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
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
import com.priletra.android.generic.tv.app.home.home.ChannelCardPresenter
import com.priletra.android.generic.tv.app.home.home.VodCatCardPresenter
import com.priletra.android.generic.tv.app.home.vod.Vod
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Channel
import com.priletra.android.tools.base.vod.VodCategory

class DataFragment : RowsSupportFragment(
), OnItemViewSelectedListener, OnItemViewClickedListener {
    /**
     * Holds the view holder of the last selected card, which requestFocus gives focus back to.
     */
    private var itemViewHolder: Presenter.ViewHolder? = null
    /**
     * Holds the row of the last selection; isFirstRow and isLastRow compare its HeaderItem with
     * the outer adapter's rows.
     */
    private var row: Row? = null
    /**
     * Starts true so the first onResume keeps the rows built in onActivityCreated; after any pause
     * it is false and the next resume rebuilds.
     */
    private var dataWasSet = true

    var firstItem = false

    var deleteMode = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setOnItemViewSelectedListener(this)
        setOnItemViewClickedListener(this)

        var rowPresenter = FavListRowPresenter(0)

        rowPresenter.shadowEnabled = false
        rowPresenter.setShadowEnabled(false)
        rowPresenter.setSelectEffectEnabled(false)
        // With no header presenter no titles are drawn, but each ListRow still carries the
        // HeaderItem that the row checks use.
        rowPresenter.headerPresenter = null

        val adapter = ArrayObjectAdapter(rowPresenter)
        setAdapter(adapter)
        setupData()
    }

    fun setupData(){
        // Returns without adding rows until both sources are loaded, and dataWasSet is left as it
        // was; refreshData or a later resume must call again.
        if (!ChannelsServerParam.dataLoaded || !AmediatekaServerParam.dataLoaded) return

        // The channel row is added before the Amediateka row, so when both exist it is the first
        // row and the Amediateka row is the last.
        addChans()
        addAmedia()
        dataWasSet = true
    }

    private fun addChans(){
        val activity = (activity as Activity)
        val cardPresenter = ChannelCardPresenter(activity, this)
        val rowsAdapter = ArrayObjectAdapter(cardPresenter)

        for (chan in ChannelsServerParam.getChannels()) {
            if (chan.isFavorite) rowsAdapter.add(chan)
        }

        // An empty list adds no row, so the outer adapter holds 0, 1 or 2 rows.
        if (rowsAdapter.size()>0) {
            val headerItem = HeaderItem(1, Util.getStrFromRes(activity, R.string.channels))
            (adapter as ArrayObjectAdapter).add(ListRow(headerItem, rowsAdapter))
        }
    }

    private fun addAmedia(){
        if (AmediatekaServerParam.favs.size > 0) {
            val activity = (activity as Activity)
            val cardPresenter = VodCatCardPresenter(activity, true, this)
            val rowsAdapter = ArrayObjectAdapter(cardPresenter)

            rowsAdapter.addAll(0, AmediatekaServerParam.favs)

            val headerItem = HeaderItem(0, Util.getStrFromRes(activity, R.string.amediateka))
            (adapter as ArrayObjectAdapter).add(ListRow(headerItem, rowsAdapter))
        }
    }
    override fun onItemSelected(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        this.itemViewHolder = itemViewHolder
        this.row = row
        // The row must be a ListRow with an adapter, or the cast or !! throws. For example,
        // selecting index 0 of a 3-card row gives true and index 1 gives false.
        firstItem = (row as ListRow).adapter?.size()!! > 0 && row.adapter?.get(0) == item
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        if (item == null) return
        // The item is removed from its row's card adapter; if that leaves the row empty, the row
        // is removed from the outer adapter.
        if (deleteMode){
            val adapter: ArrayObjectAdapter = (row as ListRow).adapter as ArrayObjectAdapter
            adapter.remove(item)

            if (adapter.size() == 0){
                val adapter: ArrayObjectAdapter = this.adapter as ArrayObjectAdapter
                adapter.remove(row)
                // Here the name refers to the outer adapter, so every remaining row is rebound.
                adapter.notifyArrayItemRangeChanged(0, adapter.size())
            } else {
                // Here the name refers to the row's card adapter, so every remaining card is
                // rebound.
                adapter.notifyArrayItemRangeChanged(0, adapter.size())
            }

            // The flag is cleared on the object before it is handed to TV.favorite. Any item that
            // is not a Channel is treated as a VodCategory and goes to Vod.saveFavs.
            if (item is Channel){
                item.isFavorite = false
                TV.favorite(item)
            }
            else {
                (item as VodCategory).isFavorite = false
                Vod.saveFavs(activity as Activity, item)
            }
            return
        }
        if (item is Channel){
            val intent: Intent = Intent(activity, TV::class.java)
            // The channel is passed as its position in getChannels(); indexOf gives -1 if this
            // instance is not in that list.
            intent.putExtra("CHANNEL_ID", ChannelsServerParam.getChannels().indexOf(item))
            (activity as MainActivity).startActivityForResult(intent, 3)
        }
        else if (item is VodCategory){
            // Clicks are ignored while the category is expanding.
            if (item.isExpanding) return
                if (item.isCategory){
                    // When children is null, NetworkTask runs the request built by
                    // Vod.getVodServerParam; otherwise Vod.startPlayer is called at once.
                    if (item.children == null){
                        NetworkTask.exec(
                            Vod.getVodServerParam(
                                activity as Activity,
                                item,
                                itemViewHolder as Presenter.ViewHolder,
                                item.isAmediateka
                            )
                        )
                    } else Vod.startPlayer(activity as Activity, item, item.isAmediateka)
                } else {
                    // Same pattern for a leaf item: the vodContent request runs when vodContent is
                    // null, and the player starts otherwise.
                    if (item.vodContent == null){
                        NetworkTask.exec(
                            Vod.getVodServerParamContent(
                                activity as Activity,
                                item,
                                itemViewHolder as Presenter.ViewHolder,
                                item.isAmediateka
                            ),
                            true
                        )
                    } else Vod.startPlayer(activity as Activity, item, item.isAmediateka)
                }

        }
    }

    /**
     * Does nothing before the first selection. A positive delay posts the request on a Handler for
     * the current thread's looper, and the holder is read when the request runs.
     */
    fun requestFocus(delay: Long = 0){
        if (delay>0){
            Handler().postDelayed({
                if (itemViewHolder!=null) itemViewHolder?.view?.requestFocus()
            }, delay)
        }
        else if (itemViewHolder!=null) itemViewHolder?.view?.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the rows from the current source lists only after a pause has cleared
        // dataWasSet.
        if (!dataWasSet) {
            val adapter = adapter as ArrayObjectAdapter
            adapter.clear()
            adapter.notifyArrayItemRangeChanged(0, 3)
            setupData()
        }
    }

    /**
     * Runs the same rebuild as onResume, without checking dataWasSet.
     */
    fun refreshData() {
        Util.log("Refreshing fav data")
        val adapter = adapter as ArrayObjectAdapter
        adapter.clear()
        adapter.notifyArrayItemRangeChanged(0, 3)
        setupData()
    }

    override fun onPause() {
        super.onPause()
        dataWasSet = false
        deleteMode = false
    }

    fun isFirstRow(): Boolean {
        // Compares the remembered row's HeaderItem with the first row's; when only one row exists,
        // both isFirstRow and isLastRow are true for it.
        return row != null && adapter!=null && adapter.size() > 0 && (adapter[0] as ListRow).headerItem==row?.headerItem
    }

    fun isLastRow(): Boolean {
        return if (row != null && adapter != null && adapter.size() > 0 && (adapter[adapter.size() - 1] as ListRow).headerItem ==
            row?.headerItem) true else false
    }

    /**
     * Flips delete mode and signals a change on the outer adapter so the rows are rebound.
     */
    fun deleteMode(){
        deleteMode = !deleteMode
        val adapter: ArrayObjectAdapter = adapter as ArrayObjectAdapter
        adapter.notifyArrayItemRangeChanged(0, 3)
    }

}
