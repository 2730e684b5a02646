/*
 * Hosts the single horizontal category row and turns clicks on it into a channel filter.
 * onActivityCreated builds the row presenter and fills the row with a pseudo category of id -1,
 * followed by every server category that at least one channel belongs to. A click edits the
 * selected id list shared through CategoriesServerParam, where -1 means all channels and is kept
 * apart from real ids. It then repaints the affected cards and passes the matching channels to the
 * channel rows of the TV activity. The last selected item view is kept so requestFocus can return
 * focus to it.
 */
package com.priletra.android.generic.tv.app.home.channels.tv.griddata

import android.app.Activity
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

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
import com.priletra.android.generic.tv.app.home.channels.tv.TV
import com.priletra.android.generic.tv.app.networking.http.CategoriesServerParam
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam
import com.priletra.android.tools.base.Category
import com.priletra.android.tools.base.Channel

class CatRowsFragment : RowsSupportFragment(), OnItemViewSelectedListener, OnItemViewClickedListener {

    /**
     * Last item reported by onItemSelected; while it is null, requestFocus does nothing.
     */
    private var itemViewHolder: Presenter.ViewHolder? = null
    /**
     * Kept so click handling can reach allCatCardView on the presenter that built these cards.
     */
    private var catCardPresenter: CatCardPresenter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        onItemViewSelectedListener = this
        onItemViewClickedListener = this

        // A zoom factor of 0 is FocusHighlight.ZOOM_FACTOR_NONE, so focused cards are not scaled.
        val presenter = CatListRowPresenter(0)

        presenter.shadowEnabled = false
        presenter.setShadowEnabled(false);
        presenter.setSelectEffectEnabled(false);
        presenter.headerPresenter = null;

        // The adapter must be set before addCats, which casts it back to ArrayObjectAdapter and
        // appends the row.
        adapter = ArrayObjectAdapter(presenter)
        addCats()

    }



    private fun addCats() {

        val presenter = CatCardPresenter(activity as Activity, this)
        catCardPresenter = presenter
        val rowAdapter = ArrayObjectAdapter(presenter)

        // pseudo category that stands for all channels
        val category = Category().apply {
            name = "All"
            nameGe = "ყველა"
            id = -1
        }
        rowAdapter.add(category)

        // A category is shown only if some channel lists its id. The inner loop keeps scanning
        // after a match, so the work is categories times channels: for example, 10 categories and
        // 200 channels take 2000 checks.
        for (category in CategoriesServerParam.getCategories()) {

            // categories without any channel are not shown
            var hidden = true

            for (channel in ChannelsServerParam.getChannels()) {
                val categoryIds = channel.categoryIds

                if (categoryIds.contains(category.id)) {
                    hidden = false
                }
            }

            if (hidden) {
                continue
            }

            rowAdapter.add(category)
        }

        // A single ListRow with an empty header holds every card.
        val headerItem = HeaderItem(0, "")

        val adapter = adapter as ArrayObjectAdapter
        adapter.add(ListRow(headerItem, rowAdapter))
    }



    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        this.itemViewHolder = itemViewHolder
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {

        if (item == null) return
        val category = item as Category

        // Clicking the -1 card does nothing if -1 is already the only selection. Otherwise the
        // selection becomes just -1, the card is painted focused and selected, the full channel
        // list is shown, and row 0, the only row, is reported as changed so its cards are bound
        // again against the new selection.
        if (category.id == -1) {

            if (CategoriesServerParam.getSelectedCategories().size == 1) {
                val categoryItemId = CategoriesServerParam.getSelectedCategories()[0]
                if (categoryItemId != null && categoryItemId == -1) {
                    return
                }
            }

            CategoriesServerParam.getSelectedCategories().clear()
            CategoriesServerParam.getSelectedCategories().add(-1)

            // itemViewHolder must be non-null here, since casting null to the non-null type
            // throws.
            val myCardView = itemViewHolder?.view as CatCardPresenter.MyCardView
            myCardView.findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(R.drawable.cat_focuse_stroke)
            myCardView.findViewById<TextView>(R.id.name).setBackgroundResource(R.drawable.cat_focused_back)

            val tv = activity as TV
            tv.gridDataFragment.chanCardRowsFragment.updateChannels(ChannelsServerParam.getChannels())
            val rowAdapter = getAdapter() as ArrayObjectAdapter
            rowAdapter.notifyArrayItemRangeChanged(0, 1)

            return
        }

        // A real category toggles. If it is selected, it is removed, and the focus stroke stays
        // while the name background goes. If not, it is added, and any -1 entry is dropped and the
        // -1 card cleared, because -1 and real ids are not kept together.
        if (CategoriesServerParam.getSelectedCategories().contains(category.id)) {

            CategoriesServerParam.getSelectedCategories().remove(category.id)

            val myCardView = itemViewHolder?.view as CatCardPresenter.MyCardView
            myCardView.findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(R.drawable.cat_focuse_stroke)
            myCardView.findViewById<TextView>(R.id.name).setBackgroundResource(0)

        } else {
            CategoriesServerParam.getSelectedCategories().add(category.id)

            // For example, with the selection [-1], clicking id 7 gives [-1, 7] after the add and
            // [7] once -1 is removed.
            if (CategoriesServerParam.getSelectedCategories().contains(-1)) {

                CategoriesServerParam.getSelectedCategories().remove(-1)

                val allCardView = catCardPresenter?.allCatCardView
                if (allCardView != null) {
                    allCardView.findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(0)
                    allCardView.findViewById<TextView>(R.id.name).setBackgroundResource(0)
                }

            }

            val myCardView = itemViewHolder?.view as CatCardPresenter.MyCardView
            myCardView.findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(R.drawable.cat_focuse_stroke)
            myCardView.findViewById<TextView>(R.id.name).setBackgroundResource(R.drawable.cat_focused_back)

        }

        // If removing the last real id empties the list, updateChannels receives null, and the
        // selection falls back to -1 with the -1 card showing the selected background but no focus
        // stroke.
        if (CategoriesServerParam.getSelectedCategories().size <= 0) {
            val tv = activity as TV
            tv.gridDataFragment.chanCardRowsFragment.updateChannels(null)


            if (!CategoriesServerParam.getSelectedCategories().contains(-1)) {
                CategoriesServerParam.getSelectedCategories().add(-1)
            }
            val allCardView = catCardPresenter?.allCatCardView
            if (allCardView != null) {
                allCardView.findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(0)
                allCardView.findViewById<TextView>(R.id.name).setBackgroundResource(R.drawable.cat_focused_back)
            }
            return
        }

        // Adds each matching channel once, in ChannelsServerParam order. For example, with the
        // selection [3, 5], a channel with ids [3, 5] is added on 3, and the contains check skips
        // it on 5.
        val channels = ArrayList<Channel>()

        for (channel in ChannelsServerParam.getChannels()) {
            for (categoryId in channel.categoryIds) {
                if (CategoriesServerParam.getSelectedCategories().contains(categoryId)) {
                    if (!channels.contains(channel)) {
                        channels.add(channel)
                    }
                }
            }
        }

        val tv = activity as TV
        tv.gridDataFragment.chanCardRowsFragment.updateChannels(channels)

    }

    override fun onResume() {
        super.onResume()
        // Reapplies the selected look of the -1 card whenever -1 is in the shared selection.
        if (CategoriesServerParam.getSelectedCategories().contains(-1)) {
            val allCardView = catCardPresenter?.allCatCardView
            if (allCardView != null) {
                allCardView.findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(0)
                allCardView.findViewById<TextView>(R.id.name).setBackgroundResource(R.drawable.cat_focused_back)
            }
        }
    }

    /**
     * Moves focus back to the last selected category card; it does nothing if no item has been
     * selected yet.
     */
    fun requestFocus() {
        if (itemViewHolder != null && itemViewHolder!!.view != null) {
            itemViewHolder!!.view.requestFocus()
        }
    }
}
