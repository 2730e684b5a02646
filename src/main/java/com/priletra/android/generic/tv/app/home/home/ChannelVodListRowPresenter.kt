/*
 * Presents each home-screen ListRow with a custom title view and a row height that depends on the
 * row's header id. On every bind it first lets ListRowPresenter bind the row content, then adjusts
 * the title, the grid height and the item spacing. The title's top margin depends on
 * ChannelVodFragment.firstItemIndex, so the fragment must set that field before rows are bound.
 * Every item is cast to ListRow and its headerItem is dereferenced with !!, so only rows that have
 * headers are expected.
 */
package com.priletra.android.generic.tv.app.home.home

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ListRowView
import androidx.leanback.widget.RowPresenter
import com.priletra.android.generic.tv.app.App
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.tools.Util

/**
 * The int is handed to ListRowPresenter as its focus zoom factor.
 */
class ChannelVodListRowPresenter(var i: Int) : ListRowPresenter(i) {

    override fun isUsingDefaultShadow(): Boolean {
        return false
    }

    /**
     * super runs first, so the row view and its grid exist before they are adjusted.
     */
    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        super.onBindRowViewHolder(holder, item)

        setupTitle(holder, item)
        setupRowHeight(holder, item)
        setupItemSpacing(holder)
    }

    /**
     * On the first bind of a row view, a title layout is inflated and inserted as child 0. A
     * recycled view already has a LinearLayout there, so that layout is reused and its text and
     * margins are overwritten. The top margin is 0dp when this row's header id equals
     * firstItemIndex and 22dp otherwise. The bottom margin is -3dp for header id 1 and 1dp
     * otherwise. For example, with no history row the index is 1: the channel title gets 0dp top
     * and -3dp bottom, and the Amediateka title gets 22dp top and 1dp bottom.
     */
    private fun setupTitle(holder: RowPresenter.ViewHolder?, item: Any?) {
        val rowView = holder?.view as ListRowView
        var layoutTitle: View
        val title: TextView
        if (rowView.getChildAt(0) is LinearLayout) {
            layoutTitle = rowView.getChildAt(0)
            title = layoutTitle.findViewById(R.id.title)
            title.text = (item as ListRow).headerItem!!.name
            if (ChannelVodFragment.firstItemIndex == item.headerItem!!.id.toInt()) {
                layoutTitle = rowView.getChildAt(0)
                val params = layoutTitle.layoutParams as LinearLayout.LayoutParams
                params.topMargin = Util.dpToPixel(App.getCurrentActivity(), 0f).toInt()
            } else {
                layoutTitle = rowView.getChildAt(0)
                val params = layoutTitle.layoutParams as LinearLayout.LayoutParams
                params.topMargin = Util.dpToPixel(App.getCurrentActivity(), 22f).toInt()
            }

            if (item.headerItem!!.id.toInt() == 1) {
                layoutTitle = rowView.getChildAt(0)
                val params = layoutTitle.layoutParams as LinearLayout.LayoutParams
                params.bottomMargin = Util.dpToPixel(App.getCurrentActivity(), -3f).toInt()
            } else {
                layoutTitle = rowView.getChildAt(0)
                val params = layoutTitle.layoutParams as LinearLayout.LayoutParams
                params.bottomMargin = Util.dpToPixel(App.getCurrentActivity(), 1f).toInt()
            }
        } else {
            layoutTitle = LayoutInflater.from(App.getCurrentActivity()).inflate(R.layout.home_header_title, null, false)

            // The bold font is applied only once, when the title view is inflated; reused titles
            // keep the font they already have.
            Helper.setFont(App.getCurrentActivity(), layoutTitle.findViewById(R.id.title), FontName.ONLY_BOLD)

            rowView.addView(layoutTitle, 0)
            if (item != null) {
                title = layoutTitle.findViewById(R.id.title)
                title.text = (item as ListRow).headerItem!!.name
            }
            if (ChannelVodFragment.firstItemIndex == (item as ListRow).headerItem!!.id.toInt()) {
                var params = layoutTitle.layoutParams as LinearLayout.LayoutParams
                params.topMargin = Util.dpToPixel(App.getCurrentActivity(), 0f).toInt()
            } else {
                var params = layoutTitle.layoutParams as LinearLayout.LayoutParams
                params.topMargin = Util.dpToPixel(App.getCurrentActivity(), 22f).toInt()
            }
            if (item.headerItem!!.id.toInt() == 1) {
                var params = layoutTitle.layoutParams as LinearLayout.LayoutParams
                params.bottomMargin = Util.dpToPixel(App.getCurrentActivity(), -3f).toInt()
            } else {
                var params = layoutTitle.layoutParams as LinearLayout.LayoutParams
                params.bottomMargin = Util.dpToPixel(App.getCurrentActivity(), 1f).toInt()
            }
        }
    }

    /**
     * Header id 1 gets an 83dp grid and every other row gets 151dp. The dp value is converted to
     * pixels and truncated to an int.
     */
    private fun setupRowHeight(holder: RowPresenter.ViewHolder?, item: Any?) {
        val horizontalGridView = holder?.view?.findViewById<View>(R.id.row_content) as HorizontalGridView

        val rowHeight = if ((item as ListRow).headerItem!!.id.toInt() == 1) {
            Util.dpToPixel(App.getCurrentActivity(), 83f)
        } else {
            Util.dpToPixel(App.getCurrentActivity(), 151f)
        }
        horizontalGridView.layoutParams.height = rowHeight.toInt()
    }

    /**
     * Runs on every bind, so recycled row views also end up with zero spacing between cards.
     */
    private fun setupItemSpacing(holder: RowPresenter.ViewHolder?) {
        val horizontalGridView = holder?.view?.findViewById<HorizontalGridView>(R.id.row_content) as HorizontalGridView
        horizontalGridView.setItemSpacing(0)
    }
}
