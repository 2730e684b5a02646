/*
 * Shows one row of language choices in the player and leaves the current language out. A clicked
 * language goes to PlayerActivity.changeLanguage. On each selection the fragment stores the
 * focused view and sets firstItem. LangPresenter reads firstItem to decide when LEFT leaves the
 * chooser, and requestFocus gives focus back to the stored view. updateData relies on the adapter
 * set in onActivityCreated.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import android.app.Activity
import android.os.Bundle

import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.priletra.android.tools.Util

class LangFragment: RowsSupportFragment(), OnItemViewSelectedListener, OnItemViewClickedListener {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onItemViewSelectedListener = this
        onItemViewClickedListener = this
        var rowPresenter = ListRowPresenter(0)
        rowPresenter.shadowEnabled = false
        rowPresenter.shadowEnabled = false
        rowPresenter.selectEffectEnabled = false
        var adapter = ArrayObjectAdapter(rowPresenter)
        this.setAdapter(adapter)

    }
    /**
     * Holds the last non-null item view holder; until the first selection it is null and
     * requestFocus does nothing.
     */
    private var curView: Presenter.ViewHolder? = null
    var firstItem: Boolean = false
    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if (itemViewHolder != null) curView = itemViewHolder

        // For languages en, ru, de with current ru, the row holds en and de, so firstItem is true
        // only on en.
        firstItem = (row as ListRow).adapter?.get(0) == item
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
       // Only String items are handled, and only when the host is a PlayerActivity.
       if(item != null && item is String){
           if(activity is PlayerActivity)(activity as PlayerActivity).changeLanguage(item)

       }
    }

    fun updateData(languages: MutableList<String>, curLang: String) {
        // With fewer than two languages, or when detached from an activity, the existing row is
        // left unchanged.
        if(languages.size >1 && activity!=null){
            try {
                var presenter = LangPresenter(activity as Activity, this@LangFragment)
                var langsAdapter = ArrayObjectAdapter(presenter)
                // The current language is filtered out, so the row lists only alternatives.
                languages.forEach { if(it != curLang)langsAdapter.add(it)  }
                (adapter as ArrayObjectAdapter).also { rows->
                    rows.clear()
                    rows.notifyItemRangeChanged(0, 1)

                    // The single new row replaces any previous one and has an empty header title.
                    var headerItem = HeaderItem(0, "")
                    rows.add(ListRow(headerItem, langsAdapter))
                    rows.notifyItemRangeChanged(0, 1 )
                }

            }catch ( e: Exception){
                Util.log("Problem in vod's LangFragment's  updateData method: $e")
            }

        }


    }


    fun requestFocus() {curView?.view?.requestFocus()

    }
}
