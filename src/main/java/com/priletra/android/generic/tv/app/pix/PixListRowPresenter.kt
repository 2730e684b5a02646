/*
 * Customises the leanback row presenter for Pix rows: each bind removes the spacing between items
 * and restyles the row header title with padding, a bold font and white text colors.
 */
package com.priletra.android.generic.tv.app.pix

import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowHeaderPresenter
import androidx.leanback.widget.RowHeaderView
import androidx.leanback.widget.RowPresenter

import com.priletra.android.generic.tv.app.App
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.tools.Util

// ListRowPresenter without item spacing and with a styled row header title
class PixListRowPresenter(var i: Int) : ListRowPresenter(i) {
    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        super.onBindRowViewHolder(holder, item)
        val listRowView = holder?.view
        // The cast is to a non-null type, so a null holder or a missing row_content view throws
        // here.
        val gridView = listRowView?.findViewById<HorizontalGridView>(R.id.row_content) as HorizontalGridView
        gridView.setItemSpacing(0)

        // the header's title view is not exposed, so it is read through reflection
        val field = RowHeaderPresenter.ViewHolder::class.java.getDeclaredField("mTitleView")
        // Needed because mTitleView is private; getDeclaredField throws if the class has no field
        // of that name.
        field.isAccessible = true
        val titleView = field.get(holder?.headerViewHolder) as RowHeaderView
        // Left padding comes from Util.dpToPixel with 20.0f, truncated to Int, and the other sides
        // are zero. Styling uses App's current activity, not the holder's context.
        titleView.setPadding(Util.dpToPixel(App.getCurrentActivity(), 20.0f).toInt(), 0, 0, 0)
        Helper.setFont(App.getCurrentActivity(), titleView, FontName.ONLY_BOLD)
        titleView.setTextColor(Util.getColorFromRes(App.getCurrentActivity(), R.color.tvWhite))
        titleView.setHintTextColor(Util.getColorFromRes(App.getCurrentActivity(), R.color.tvWhite))
        titleView.setLinkTextColor(Util.getColorFromRes(App.getCurrentActivity(), R.color.tvWhite))
        // A zero radius removes the shadow layer, and alpha 1 keeps the title fully opaque.
        titleView.setShadowLayer(0f, 0f, 0f, 0)
        titleView.setAlpha(1f)

        titleView.requestLayout()
    }
}
