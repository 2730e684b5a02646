/*
 * On each bind, this row presenter removes the spacing between cards and sets the row's card grid
 * to a height of 83 dp, computed against the current activity.
 */
package com.priletra.android.generic.tv.app.home.channels.tv.griddata

import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import com.priletra.android.generic.tv.app.App
import com.priletra.android.generic.tv.app.R
import com.priletra.android.tools.Util

class ChannelListRowPresenterPlayer(var i: Int) : ListRowPresenter(i) {

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        super.onBindRowViewHolder(holder, item)

        val rowView = holder?.view
        val currentActivity = App.getCurrentActivity()
        val verticalGridView = rowView?.findViewById<HorizontalGridView>(R.id.row_content) as HorizontalGridView

        val lp = verticalGridView.layoutParams
        verticalGridView.setItemSpacing(0)

        // Changes the existing layout params object in place; the row's grid keeps that object, so
        // the new height applies without setting the params again.
        lp.height = Util.dpToPixel(currentActivity, 83f).toInt()
    }

}
