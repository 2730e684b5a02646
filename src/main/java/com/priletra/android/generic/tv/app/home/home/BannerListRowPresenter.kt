/*
 * Sets up banner rows in a Leanback list. After the standard bind, it fixes the grid height at 167
 * dp, the same height BannerCardPresenter gives each card, and puts 3.5 dp between items. The
 * class is open for subclassing, and the zoom factor is also kept in i.
 */
package com.priletra.android.generic.tv.app.home.home

import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import com.priletra.android.generic.tv.app.App
import com.priletra.android.generic.tv.app.R
import com.priletra.android.tools.Util

open class BannerListRowPresenter : ListRowPresenter {

    var i: Int

    constructor(zoomFactor: Int) : super(zoomFactor) {
        this.i = zoomFactor
    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        super.onBindRowViewHolder(holder, item)
        setupRowHeight(holder)
        setupItemSpacing(holder)
    }

    private fun setupRowHeight(holder: RowPresenter.ViewHolder?) {
        // A null holder, or a row view without row_content, makes this cast throw.
        val listRowView = holder?.view?.findViewById<HorizontalGridView>(R.id.row_content) as HorizontalGridView
        // Matches the banner card height, so the row grid fits one card with no extra vertical
        // space.
        val rowHeight = Util.dpToPixel(App.getCurrentActivity(), 167f).toInt()
        listRowView.layoutParams.height = rowHeight
    }

    private fun setupItemSpacing(holder: RowPresenter.ViewHolder?) {
        val listRowView = holder?.view?.findViewById<HorizontalGridView>(R.id.row_content) as HorizontalGridView
        // The 3.5 dp value is converted to pixels, and toInt drops any fraction.
        listRowView.setItemSpacing(Util.dpToPixel(App.getCurrentActivity(), 3.5f).toInt())
    }
}
