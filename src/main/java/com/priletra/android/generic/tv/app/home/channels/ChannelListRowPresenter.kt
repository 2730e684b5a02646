/*
 * Styles each channel row of a leanback list. After the base binding it puts a bold title above
 * the row, sets the title's margins, fixes the row's height and removes the gaps between items.
 * The title view is inserted as child 0 of the row view on the first bind and reused on later
 * binds of the same holder, so a recycled row does not get a second title. Each step casts the
 * holder's view and the item directly, so this presenter expects ListRowView holders bound to
 * ListRow items.
 */
package com.priletra.android.generic.tv.app.home.channels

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
 * i is passed unchanged to ListRowPresenter's constructor.
 */
class ChannelListRowPresenter(var i: Int) : ListRowPresenter(i) {

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        // The base binding runs first so the row's grid exists before the title and layout changes
        // are applied.
        super.onBindRowViewHolder(holder, item)
        setupTitle(holder, item)
        setupRowHeight(holder)
        setupItemSpacing(holder)
    }


    private fun setupTitle(holder: RowPresenter.ViewHolder?, item: Any?) {
        val view = holder?.view as ListRowView
        // A LinearLayout at index 0 is taken as the title inserted by an earlier bind, so only its
        // text and margins are updated.
        if (view.getChildAt(0) is LinearLayout) {
            (view.getChildAt(0) as View).findViewById<TextView>(R.id.title).text = (item as ListRow).headerItem.name
            // Header id 0 gets no top margin while every other row gets 17 dp; the -3 dp bottom
            // margin moves the row content 3 dp closer to the title.
            if ((item as ListRow).headerItem.id.toInt() == 0) {
                (view.getChildAt(0).layoutParams as LinearLayout.LayoutParams).topMargin =
                        Util.dpToPixel(App.getCurrentActivity(), 0f).toInt()
            } else {
                (view.getChildAt(0).layoutParams as LinearLayout.LayoutParams).topMargin =
                        Util.dpToPixel(App.getCurrentActivity(), 17f).toInt()
            }
            (view.getChildAt(0).layoutParams as LinearLayout.LayoutParams).bottomMargin =
                    Util.dpToPixel(App.getCurrentActivity(), -3f).toInt()
        } else {
            // First bind of this holder: inflate and style a new title and add it at index 0 so it
            // sits above the row content.
            val titleView = LayoutInflater.from(App.getCurrentActivity()).inflate(R.layout.home_header_title, null, false)
            Helper.setFont(App.getCurrentActivity(), titleView.findViewById(R.id.title), FontName.ONLY_BOLD)
            view.addView(titleView, 0)
            item?.run {
                titleView.findViewById<TextView>(R.id.title).text = (item as ListRow).headerItem.name
            }
            if ((item as ListRow).headerItem.id.toInt() == 0) {
                (view.getChildAt(0).layoutParams as LinearLayout.LayoutParams).topMargin =
                        Util.dpToPixel(App.getCurrentActivity(), 0f).toInt()
            } else {
                (view.getChildAt(0).layoutParams as LinearLayout.LayoutParams).topMargin =
                        Util.dpToPixel(App.getCurrentActivity(), 17f).toInt()
            }
            (view.getChildAt(0).layoutParams as LinearLayout.LayoutParams).bottomMargin =
                    Util.dpToPixel(App.getCurrentActivity(), -3f).toInt()
        }
    }

    /**
     * Fixes the grid height at 83 dp, converted to pixels for the current activity.
     */
    private fun setupRowHeight(holder: RowPresenter.ViewHolder?) {
        (holder?.view?.findViewById<View>(R.id.row_content) as HorizontalGridView).layoutParams.height = Util.dpToPixel(App.getCurrentActivity(), 83f).toInt()
    }

    /**
     * Zero spacing places the channel cards directly next to each other.
     */
    private fun setupItemSpacing(holder: RowPresenter.ViewHolder?) {
        (holder?.view?.findViewById<HorizontalGridView>(R.id.row_content))!!.setItemSpacing(0)
    }

    /**
     * Returning false turns off leanback's default shadow on the row items.
     */
    override fun isUsingDefaultShadow(): Boolean {
        return false
    }

}
