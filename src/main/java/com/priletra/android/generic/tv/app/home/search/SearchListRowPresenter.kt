/*
 * Presents one search-results row in the Leanback grid with a bold title above the cards, a fixed
 * row height and no gap between cards. Each bind calls the base class first, so the row view and
 * its grid exist, and then adjusts the title, the height and the spacing in that order. The title
 * header is a view placed at child index 0 of the ListRowView and is reused when a recycled row
 * view is bound again.
 */
package com.priletra.android.generic.tv.app.home.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.leanback.widget.HeaderItem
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
 * i is handed to ListRowPresenter as its focus zoom factor.
 */
class SearchListRowPresenter(var i: Int) : ListRowPresenter(i) {
    override fun isUsingDefaultShadow(): Boolean {
        return false
    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        super.onBindRowViewHolder(holder, item)

        setupTitle(holder, item)
        setupRowHeight(holder)
        setupItemSpacing(holder)
    }

    /**
     * If holder is null, the cast of its view to ListRowView throws.
     */
    private fun setupTitle(holder: RowPresenter.ViewHolder?, item: Any?) {
        val rowContainerView = holder?.view as ListRowView
        val fontView = rowContainerView.getChildAt(0)

        // Reuse an already added title header, otherwise inflate and insert one
        if (fontView is LinearLayout) {
            val headerView: View = rowContainerView.getChildAt(0)
            setupTitleTextView(headerView, item)
        } else {
            // It is inflated with no parent, so addView gives it layout params from ListRowView,
            // which is a LinearLayout; setupTitleTextView relies on that when it casts them to
            // LinearLayout.LayoutParams.
            val headerView = LayoutInflater.from(App.getCurrentActivity()).inflate(R.layout.home_header_title, null, false)
            Helper.setFont(App.getCurrentActivity(), headerView.findViewById<TextView>(R.id.title), FontName.ONLY_BOLD)
            // Index 0 puts the title above the grid inside the vertical ListRowView.
            rowContainerView.addView(headerView, 0)
            setupTitleTextView(headerView, item)
        }
    }

    private fun setupTitleTextView(headerView: View, item: Any?) {
        // A null item leaves whatever title text the header already shows.
        if (item == null)
            return
        val title: TextView = headerView.findViewById(R.id.title)
        val row: ListRow = item as ListRow
        val headerItem: HeaderItem = row.headerItem
        title.text = headerItem.name
        val layoutParams: LinearLayout.LayoutParams = headerView.layoutParams as LinearLayout.LayoutParams


        // Only a header with id 1 gets a 22dp top margin; every other id gets 0dp, and all headers
        // get a 2dp bottom margin.
        if ((item as ListRow).headerItem.id.toInt() == 1) {
            layoutParams.topMargin = Util.dpToPixel(App.getCurrentActivity(), 22f).toInt()
        } else {
            layoutParams.topMargin = Util.dpToPixel(App.getCurrentActivity(), 0f).toInt()
        }

        layoutParams.bottomMargin = Util.dpToPixel(App.getCurrentActivity(), 2f).toInt()
    }

    private fun setupRowHeight(holder: RowPresenter.ViewHolder?) {
        // row_content is the HorizontalGridView inside ListRowView that holds the cards.
        val gridView: HorizontalGridView = holder?.view?.findViewById<View>(R.id.row_content) as HorizontalGridView
        val layoutParams: ViewGroup.LayoutParams = gridView.layoutParams
        // The grid is always set to 151dp, whatever size the cards are.
        layoutParams.height = Util.dpToPixel(App.getCurrentActivity(), 151f).toInt()
    }

    private fun setupItemSpacing(holder: RowPresenter.ViewHolder?) {
        val gridView: HorizontalGridView = holder?.view?.findViewById<View>(R.id.row_content) as HorizontalGridView
        gridView.setItemSpacing(0)
    }
}
