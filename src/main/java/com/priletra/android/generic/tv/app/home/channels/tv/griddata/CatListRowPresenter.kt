/*
 * Lays out the category row. After the default bind it sets the inner HorizontalGridView to a
 * fixed height of 31dp and an item spacing of 5dp, converted to pixels for the current activity,
 * and it turns off the default row shadow.
 */
package com.priletra.android.generic.tv.app.home.channels.tv.griddata

import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter

import com.priletra.android.generic.tv.app.App
import com.priletra.android.generic.tv.app.R
import com.priletra.android.tools.Util

class CatListRowPresenter(focusZoomFactor: Int) : ListRowPresenter(focusZoomFactor) {

    var i = focusZoomFactor

    override fun isUsingDefaultShadow(): Boolean {
        // don't use default shadow
        return false
    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        super.onBindRowViewHolder(holder, item)
        // Runs after super so it changes the view the base class has just bound; both helpers
        // throw if the row view has no R.id.row_content, because of the !! operator.
        setupRowHeight(holder)
        setupItemSpacing(holder)
    }

    private fun setupRowHeight(holder: RowPresenter.ViewHolder?) {

        // get row view and the HorizontalGridView within
        val rowContentView = holder?.view?.findViewById<HorizontalGridView>(R.id.row_content)

        // set row view height
        rowContentView!!.layoutParams.height = Util.dpToPixel(App.getCurrentActivity(), 31f).toInt()


    }

    private fun setupItemSpacing(holder: RowPresenter.ViewHolder?) {

        // get row view and the HorizontalGridView within
        val rowContentView = holder?.view?.findViewById<HorizontalGridView>(R.id.row_content)

        // set spacing
        rowContentView!!.setItemSpacing(Util.dpToPixel(App.getCurrentActivity(), 5f).toInt())
    }
}
