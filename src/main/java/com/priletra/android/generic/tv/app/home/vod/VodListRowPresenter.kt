/*
 * Leanback row presenter that, on every bind, puts a custom title above the row, fixes the row
 * content height at 151 dp and removes item spacing. The title is inflated once and inserted as
 * child 0 of the ListRowView. Later binds of the same recycled holder find that LinearLayout and
 * only update its text and margins. The row whose header id equals VodRowsFragment.firstItemIndex
 * gets no top margin and every other row gets 22 dp; all rows get a 1 dp bottom margin. The
 * default shadow is turned off.
 */
package com.priletra.android.generic.tv.app.home.vod

import android.content.Context
import android.view.LayoutInflater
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
 * i is passed unchanged to the ListRowPresenter constructor.
 */
class VodListRowPresenter (var i:Int) : ListRowPresenter(i) {

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        // super runs first so the row is bound before the title and sizing are adjusted on its
        // views.
        super.onBindRowViewHolder(holder, item)
        setupTitle(holder, item)
        setupRowHeight(holder)
        setupItemSpacing(holder)
    }

    override fun isUsingDefaultShadow(): Boolean {
        return false
    }

    private fun setupTitle(holder: RowPresenter.ViewHolder?, item: Any?) {
        // Child 0 is a LinearLayout only after this method has inserted the title there, which
        // assumes the row's own first child is not a LinearLayout.
        val titleView = (holder?.view as ListRowView).getChildAt(0)

        // If the title is already defined, update it and exit method
        if(titleView is LinearLayout){
            titleView.findViewById<TextView>(R.id.title).text = (item as ListRow).headerItem.name
            if ((item as ListRow).headerItem.id.toInt() == VodRowsFragment.firstItemIndex){
                (titleView.layoutParams as LinearLayout.LayoutParams).topMargin = Util.dpToPixel(App.getCurrentActivity(), 0.toFloat()).toInt()
            } else {
                (titleView.layoutParams as LinearLayout.LayoutParams).topMargin =
                    Util.dpToPixel(App.getCurrentActivity(), 22.toFloat()).toInt()
            }
            (titleView.layoutParams as LinearLayout.LayoutParams).bottomMargin = Util.dpToPixel(App.getCurrentActivity(), 1.toFloat()).toInt()
            return
        }

        // Inflated with a null parent, so it has no layout params until it is added to the row
        // below.
        val headerTitleView = LayoutInflater.from(App.getCurrentActivity() as Context).inflate(R.layout.home_header_title, null, false)

        // Set preferred font
        Helper.setFont(App.getCurrentActivity(), headerTitleView.findViewById<TextView>(R.id.title), FontName.ONLY_BOLD)

        // Append header over existing ListRow
        (holder?.view as ListRowView).addView(headerTitleView, 0)

        // Set title
        if (item != null)
            headerTitleView.findViewById<TextView>(R.id.title).text = (item as ListRow).headerItem.name

        // The cast works because addView gave the view default params from ListRowView, which is a
        // LinearLayout; reading the params before addView would find none.
        if ((item as ListRow).headerItem.id.toInt() == VodRowsFragment.firstItemIndex){
            (headerTitleView.layoutParams as LinearLayout.LayoutParams).topMargin = Util.dpToPixel(App.getCurrentActivity(), 0.toFloat()).toInt()
        } else {
            (headerTitleView.layoutParams as LinearLayout.LayoutParams).topMargin =
                Util.dpToPixel(App.getCurrentActivity(), 22.toFloat()).toInt()
        }
        (headerTitleView.layoutParams as LinearLayout.LayoutParams).bottomMargin = Util.dpToPixel(App.getCurrentActivity(), 1.toFloat()).toInt()

    }

    private fun setupRowHeight(holder: RowPresenter.ViewHolder?) {

        // 151 dp converted to pixels; the !! throws if the holder or its row_content grid is
        // missing.
        holder?.view?.findViewById<HorizontalGridView>(R.id.row_content)!!.layoutParams.height = Util.dpToPixel(App.getCurrentActivity(), 151.toFloat()).toInt()
    }

    private fun setupItemSpacing(holder: RowPresenter.ViewHolder?) {
        holder?.view?.findViewById<HorizontalGridView>(R.id.row_content)!!.setItemSpacing(0)
    }

}
