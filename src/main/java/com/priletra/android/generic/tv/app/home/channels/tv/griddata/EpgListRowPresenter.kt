/*
 * Leanback row presenter that runs the base binding and then gives each bound row's horizontal
 * grid a fixed 173 dp height and no spacing between cards, with the default row shadow turned off;
 * the constructor argument goes straight to ListRowPresenter as its focus zoom factor.
 */
package com.priletra.android.generic.tv.app.home.channels.tv.griddata

import android.view.View
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import com.priletra.android.generic.tv.app.App
import com.priletra.android.generic.tv.app.R
import com.priletra.android.tools.Util

class EpgListRowPresenter(var i: Int) : ListRowPresenter(i) {
    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        super.onBindRowViewHolder(holder, item)

        setupRowHeight(holder)
        setupItemSpacing(holder)
    }

    private fun setupRowHeight(holder: RowPresenter.ViewHolder?){
        // Requires a non-null holder whose view contains R.id.row_content, otherwise the cast
        // throws.
        val gridView: HorizontalGridView = holder?.view?.findViewById<View>(R.id.row_content) as HorizontalGridView

        val params = gridView.layoutParams
        // For example, at density 2.0 the 173 dp height becomes 346 px.
        params.height = Util.dpToPixel(App.getCurrentActivity(), 173f).toInt()
    }

    private fun setupItemSpacing(holder: RowPresenter.ViewHolder?){
        val gridView: HorizontalGridView = holder?.view?.findViewById<HorizontalGridView>(R.id.row_content) as HorizontalGridView
        gridView.setItemSpacing(0)
    }
    override fun isUsingDefaultShadow(): Boolean {
        return false
    }
}
