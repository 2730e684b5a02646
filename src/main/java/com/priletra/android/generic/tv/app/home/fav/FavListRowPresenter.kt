/*
 * Sets up each favourites row in a Leanback list. After the standard bind, it adds its own header
 * layout as the row view's first child, which is reused when the view is recycled, and fills it
 * with the row's header name. It then sets the grid height from the header id and removes item
 * spacing. The default shadow is turned off; the zoom factor is also kept in i.
 */
package com.priletra.android.generic.tv.app.home.fav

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

class FavListRowPresenter(zoomFactor: Int) : ListRowPresenter(zoomFactor) {

    var i: Int

    init {
        this.i = zoomFactor
    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        super.onBindRowViewHolder(holder, item)
        setupTitle(holder, item)
        setupRowHeight(holder, item)
        setupItemSpacing(holder)
    }

    private fun setupTitle(holder: RowPresenter.ViewHolder?, item: Any?) {
        // A null holder makes this cast throw, so callers must pass a bound holder.
        val rowView = holder?.view as ListRowView
        val first = rowView.getChildAt(0)
        // A LinearLayout at index 0 is taken to mean the header was added on an earlier bind of
        // this recycled view. Otherwise a fresh header is inflated, given its font once and
        // inserted at index 0.
        val header = if (first is LinearLayout) first else
            LayoutInflater.from(App.getCurrentActivity()).inflate(R.layout.fav_header_title, null, false)
        if (first !is LinearLayout) {
            Helper.setFont(App.getCurrentActivity(), header.findViewById<TextView>(R.id.title), FontName.ONLY_BOLD)
            rowView.addView(header, 0)
        }
        // With a null item the header keeps whatever text it had before.
        if (item != null) {
            val headerText = header.findViewById<View>(R.id.title) as TextView
            val row = item as ListRow
            headerText.text = row.headerItem.name
        }
    }

    private fun setupRowHeight(holder: RowPresenter.ViewHolder?, item: Any?) {
        val listRowView = holder?.view?.findViewById<HorizontalGridView>(R.id.row_content) as HorizontalGridView
        // Unlike setupTitle, there is no null check here, so item must be a ListRow.
        val row = item as ListRow
        // The Long id is converted to Int. Id 1 gives an 80 dp grid; any other id, such as 0 or 2,
        // gives 151 dp.
        val rowHeight: Int = if (row.headerItem.id.toInt() == 1) {
            Util.dpToPixel(App.getCurrentActivity(), 80f).toInt()
        } else {
            Util.dpToPixel(App.getCurrentActivity(), 151f).toInt()
        }
        listRowView.layoutParams.height = rowHeight
    }

    private fun setupItemSpacing(holder: RowPresenter.ViewHolder?) {
        val listRowView = holder?.view?.findViewById<HorizontalGridView>(R.id.row_content) as HorizontalGridView
        // Zero spacing makes the cards sit edge to edge.
        listRowView.setItemSpacing(0)
    }

    /**
     * Returning false turns off the presenter's default shadow on the row's items.
     */
    override fun isUsingDefaultShadow(): Boolean {
        return false
    }


}
