/*
 * Shows one auto-rotating banner row of recommendations from AmediatekaServerParam inside a
 * Leanback rows fragment, and opens the item the user clicks. onActivityCreated registers the
 * fragment as its own selection and click listener and installs a row presenter with no header,
 * shadow or select effect. setupData fills the row from the recommendations, and clearData empties
 * it. While the fragment is resumed, a Handler runs run every BANNER_CHANGE_INTERVAL ms to move
 * the selection to the next recommendation. A click either fetches the missing category or content
 * over the network or starts the player directly.
 */
package com.priletra.android.generic.tv.app.home.home

import android.os.Bundle
import android.os.Handler
import android.view.View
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
import com.priletra.android.generic.tv.app.home.vod.Vod
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.vod.VodCategory

/**
 * Delay in milliseconds between automatic banner advances.
 */
const val BANNER_CHANGE_INTERVAL = 5000L

class BannerRowsFragment : RowsSupportFragment(), Runnable, OnItemViewSelectedListener,
    OnItemViewClickedListener {

    var currentView: View? = null
    /**
     * While non-null, run only reschedules itself and does not advance; this class never assigns
     * it.
     */
    var currentlySelectedView: BannerCardPresenter.BannerCardView? = null
    /**
     * Last selected recommendation; run uses its index to choose the next one.
     */
    private var currentItemData: VodCategory? = null

    private val bannerChangeHandler = Handler()
    private var amediateka = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onItemViewSelectedListener = this
        onItemViewClickedListener = this

        val presenter = object : BannerListRowPresenter(0) {
            override fun isUsingDefaultListSelectEffect() = false
        }

        presenter.shadowEnabled = false

        presenter.apply {
            shadowEnabled = false
            setSelectEffectEnabled(false)
            headerPresenter = null
        }

        adapter = ArrayObjectAdapter(presenter)
        // When the recommendations are not loaded yet, the row stays empty until setupData is
        // called later.
        if (AmediatekaServerParam.dataLoaded) setupData()
    }

    override fun onResume() {
        super.onResume()
        // Removing first leaves a single pending tick, so repeated resumes do not stack timers.
        bannerChangeHandler.removeCallbacks(this)
        bannerChangeHandler.postDelayed(this, BANNER_CHANGE_INTERVAL)
    }

    override fun onStop() {
        super.onStop()
        // Rotation stops while the fragment is hidden, and onResume restarts it with a full
        // interval.
        bannerChangeHandler.removeCallbacks(this)
    }

    override fun onItemSelected(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        // A null selection keeps the previous item, so rotation continues from there.
        if (item == null) return

        currentItemData = item as VodCategory
        currentView = itemViewHolder?.view
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {

        val vodCategory = item as VodCategory
        amediateka = vodCategory.isAmediateka

        // Expanding items ignore clicks, but amediateka has already been updated from them.
        if (vodCategory.isExpanding) return
        Util.log(BannerRowsFragment::class.java.simpleName + " => onItemClicked => ${vodCategory.name}")

        // Categories need children and plain items need vodContent; if the data is missing it is
        // fetched with the clicked view holder, and otherwise playback starts at once.
        if (vodCategory.isCategory) {
            if (vodCategory.children == null) {
                NetworkTask.exec(
                    Vod.getVodServerParam(
                        activity!!,
                        vodCategory,
                        itemViewHolder as Presenter.ViewHolder,
                        amediateka
                    )
                )
            } else {
                Vod.startPlayer(activity!!, vodCategory, amediateka)
            }
        } else {
            if (vodCategory.vodContent == null) {
                NetworkTask.exec(
                    Vod.getVodServerParamContent(
                        activity!!,
                        vodCategory,
                        itemViewHolder as Presenter.ViewHolder,
                        amediateka
                    ), true
                )
            } else {
                Vod.startPlayer(activity!!, vodCategory, amediateka)
            }
        }
    }

    // Advances the banner row to the next recommendation, wrapping around to the first one
    override fun run() {
        if (currentlySelectedView != null) {
            bannerChangeHandler.postDelayed(this, BANNER_CHANGE_INTERVAL)
            return
        }

        // indexOf gives -1 when currentItemData is null or not in the list, so the next position
        // becomes 0. With 4 recommendations and the current one at index 3, the result is 4, which
        // wraps to 0.
        var nextPostion = AmediatekaServerParam.getRecommendations().indexOf(currentItemData) + 1
        if (nextPostion >= AmediatekaServerParam.getRecommendations().size) nextPostion = 0
        ListRowPresenter.SelectItemViewHolderTask(nextPostion).apply {
            // A wrap back to position 0 snaps into place instead of smooth-scrolling across the
            // whole row.
            isSmoothScroll = nextPostion > 0
        }.run { setSelectedPosition(0, true, this) }
        bannerChangeHandler.postDelayed(this, BANNER_CHANGE_INTERVAL)
    }

    fun setupData() {
        // Each card presenter receives this fragment.
        val rowItemsAdapter = ArrayObjectAdapter(BannerCardPresenter(activity!!, this))
        AmediatekaServerParam.getRecommendations().forEach { rowItemsAdapter.add(it) }
        // The header text is empty, and the presenter has no header presenter, so no header is
        // drawn.
        val bannerRow = ListRow(HeaderItem(0, ""), rowItemsAdapter)
        with(adapter as ArrayObjectAdapter) {
            add(bannerRow)
            notifyArrayItemRangeChanged(0, 1)
        }
    }

    fun clearData() {
        // The adapter is null before onActivityCreated assigns it.
        if (adapter == null) return
        (adapter as ArrayObjectAdapter).also {
            it.clear()
            it.notifyArrayItemRangeChanged(0, 1)
        }
    }
}
