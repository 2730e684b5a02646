/*
 * Builds a Leanback list of video-on-demand category cards: an optional history row first, then
 * one row per category from Vod.getVodList, each filled with that category's children. Selecting a
 * card updates position flags and shows a preview in the VodFragment held in contentFragment.
 * Clicking a card either runs a network request for missing data or starts the player. Rows are
 * built only once both channel and Amediateka data report loaded. onStop marks the rows stale and
 * onResume then clears and rebuilds them.
 */
package com.priletra.android.generic.tv.app.home.vod

import android.app.Activity
import android.os.Bundle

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
import com.priletra.android.generic.tv.app.home.home.VodCatCardPresenter
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.generic.tv.app.networking.http.VodServerParam
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.vod.VodCategory

class VodRowsFragment: RowsSupportFragment(), OnItemViewSelectedListener, OnItemViewClickedListener {
    /**
     * These three flags describe where the current selection sits and are refreshed on every
     * non-null selection in onItemSelected.
     */
    var firstRow: Boolean = false
    var lastRow: Boolean = false
    var firstItem: Boolean = false
    /**
     * Switches the data source to AmediatekaServerParam history and is passed on to
     * Vod.getVodList, the card presenters and every player or request call.
     */
    var amediateka: Boolean = false
    /**
     * Starts true so the first onResume does not rebuild what onActivityCreated already built;
     * onStop sets it false to force a rebuild on the next resume.
     */
    private var dataWasSet: Boolean = true

    companion object {
        /**
         * Shared by every instance through the companion; it matches the header id of the first
         * row: 0 with a history row, 1 with only category rows, -1 with no rows.
         */
        var firstItemIndex: Int = -1
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onItemViewSelectedListener = this
        onItemViewClickedListener = this
        // Rows use VodListRowPresenter with shadows, selection effect and header presenter turned
        // off.
        var rowPresenter = VodListRowPresenter(0)
        rowPresenter.shadowEnabled = false
        rowPresenter.shadowEnabled = false
        rowPresenter.selectEffectEnabled = false
        rowPresenter.headerPresenter = null
        var adapter = ArrayObjectAdapter(rowPresenter)
        this.setAdapter(adapter)

        // Must run after setAdapter, because setupData casts the fragment's adapter to
        // ArrayObjectAdapter.
        setupData()
    }

    fun setupData() {
        // If either source has not loaded, no rows are added and the list stays empty until
        // setupData or refreshData runs again.
        if (!ChannelsServerParam.dataLoaded || !AmediatekaServerParam.dataLoaded) return

         try {
            firstItemIndex = -1
            var vodHistory: MutableList<VodCategory> = VodServerParam.getHistory()
             if (amediateka) vodHistory = AmediatekaServerParam.getHistory()
            vodHistory.also {
                // The history row is added only when history is non-empty and takes header id 0
                // with the lastSeen string as title.
                if (it.size > 0) {
                    var presenter = VodCatCardPresenter(activity as Activity, amediateka, this@VodRowsFragment)
                    var cardRowAdapter = ArrayObjectAdapter(presenter)
                    cardRowAdapter.addAll(0, vodHistory)
                    var headerItem = HeaderItem(0, Util.getStrFromRes(activity as Activity, R.string.lastSeen))
                    ((adapter as ArrayObjectAdapter)).add(ListRow(headerItem, cardRowAdapter))
                    firstItemIndex = 0
                }
            }


            // i serves as both the header id and a counter: with three categories the ids are 1, 2
            // and 3, and i ends at 4.
            var i: Long = 1
            var vodList = Vod.getVodList(amediateka)
            for (vod: VodCategory in vodList) {
                var presenter1 = VodCatCardPresenter(activity as Activity, amediateka, this@VodRowsFragment)
                var cardRowAdapter = ArrayObjectAdapter(presenter1)
                cardRowAdapter.addAll(0, vod.children)
                var headerItem = HeaderItem(i, vod.name)
                ((adapter as ArrayObjectAdapter)).add(ListRow(headerItem, cardRowAdapter))
                i++
            }
            // i above 1 means at least one category row was added; for example, empty history plus
            // two categories gives firstItemIndex 1.
            if(i>1 && firstItemIndex<0){
                    firstItemIndex = 1
            }

            dataWasSet = true
        } catch (e: Exception) {
            Util.log("Problem in VodRowsFragment => setupData: $e")
        }
    }


    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if (item == null) return
        // With a single row, firstRow and lastRow are both true.
        firstRow = adapter[0] == row;
        lastRow = adapter[adapter.size() - 1] == row;
        // Assumes every row is a ListRow; firstItem is true when the item equals the first element
        // of its row.
        firstItem = (row as ListRow).adapter?.get(0) == item
        // The selected card is passed to the VodFragment found in contentFragment for preview.
        var selectedItem = item as VodCategory

        (Util.getCurrentFragment(activity, R.id.contentFragment) as VodFragment).setupPreviewData(selectedItem)
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if (item == null) return
        var selectedItem = item as VodCategory
        // Clicks on a card that is already expanding are ignored.
        if (selectedItem.isExpanding) return
        // Categories without loaded children, and videos without vodContent, first send a request
        // built from the clicked view holder; once the data is present, the same click starts the
        // player.
        if (selectedItem.isCategory) {
            //ajax конкретной категобрии и открытие plyer
            if (selectedItem.children == null) {
                var curGetParam = Vod.getVodServerParam(activity as Activity, selectedItem, itemViewHolder as Presenter.ViewHolder, amediateka)
                NetworkTask.exec(curGetParam)
            } else Vod.startPlayer(activity as Activity, selectedItem, amediateka)
        } else {
            // ajax конткакт видео и ризрав
            if (selectedItem.vodContent == null) {
                var curGetParam = Vod.getVodServerParamContent(activity as Activity, selectedItem, itemViewHolder as Presenter.ViewHolder, amediateka)
                NetworkTask.exec(curGetParam, true)
            } else Vod.startPlayer(activity as Activity, selectedItem, amediateka)

        }
    }

    /**
     * Resets the shared index so a stale value is not read while rows are gone.
     */
    override fun onStop() {
        super.onStop()
        dataWasSet = false
        firstItemIndex = -1
    }
    /**
     * Rows are rebuilt only after an onStop has marked them stale.
     */
    override fun onResume() {
        super.onResume()
        if(!dataWasSet){
            (adapter as ArrayObjectAdapter).also { rows->
                rows.clear()
                rows.notifyArrayItemRangeChanged(0, rows.size() )
                setupData()
            }
        }
    }
    /**
     * Unlike onResume, this clears and rebuilds unconditionally.
     */
    fun refreshData(){
        (adapter as ArrayObjectAdapter).also { rows ->
            rows.clear()
            rows.notifyArrayItemRangeChanged(0, 4)
                setupData()
        }

    }


}
