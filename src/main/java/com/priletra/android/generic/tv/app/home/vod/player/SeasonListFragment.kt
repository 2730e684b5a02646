/*
 * Shows a category's seasons as a single-column leanback grid inside the player's data panel.
 * Selecting a season waits 300 ms before the activity's vodDataFragment is told to load that
 * season's series, so moving quickly over several seasons loads only the last one. The activity
 * scrolls the grid with scrollTo, which reaches the grid through reflection, and marks the current
 * season with highlight.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView

import com.priletra.android.generic.tv.app.R
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.vod.VodCategory

/**
 * Delay in ms between a season being selected and its series being loaded.
 */
const val SERIES_CHANGE_INTERVAL = 300L

class SeasonListFragment : VerticalGridSupportFragment(), OnItemViewSelectedListener, Runnable {

    /**
     * Last selected row, used by requestFocus and highlight; null until the first selection.
     */
    private var currView: Presenter.ViewHolder? = null
    /**
     * Set on every selection; run() reads it, and run is posted only after a selection has set it.
     */
    lateinit var curSeason: VodCategory
    var category: VodCategory = VodCategory()
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A zoom factor of 0 and no focus dimmer keep rows from scaling or dimming on focus.
        val gridPresenter = CustomVerticalGridPresenter(activity!!, 0, false)
        gridPresenter.shadowEnabled = false
        gridPresenter.numberOfColumns = 1
        setGridPresenter(gridPresenter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = super.onCreateView(inflater, container, savedInstanceState)
        view?.setBackgroundColor(Color.parseColor("#232526"))
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setOnItemViewSelectedListener(this)
        val mAdapter = ArrayObjectAdapter(SeasonListPresenter(activity!!))
        adapter = mAdapter
    }

    /**
     * Fills the list only once: if the adapter already holds seasons, the call is ignored, so a
     * new category needs a new fragment. Before onActivityCreated sets the adapter, the cast
     * throws and the problem is logged.
     */
    fun updateData(cat: VodCategory) {
        try {
            if ((adapter as ArrayObjectAdapter).size() > 0) return
            this.category = cat
            (adapter as ArrayObjectAdapter).addAll(0, cat.children)
        } catch (e: Exception) {
            Util.log("Problem, while updating season data fragment: $e")
        }
    }

    /**
     * A null item, as when the selection is cleared, leaves the current season unchanged.
     */
    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if (item == null) return
        currView = itemViewHolder
        curSeason = item as VodCategory
        changeSeries()
    }

    /**
     * Removing the pending run first means only the last selection within 300 ms reaches run().
     */
    private fun changeSeries() {
        /*
        Delay loading series list after small time until user will decide what season exactly
         */
        handler.removeCallbacks(this)
        handler.postDelayed(this, SERIES_CHANGE_INTERVAL)
    }

    /**
     * Skipped once the fragment is detached. The cast means this list works only inside
     * PlayerActivity.
     */
    override fun run() {
        if (activity == null) return
        (activity as PlayerActivity).vodDataFragment.updateData(category, curSeason)
    }

    fun requestFocus() {
        currView?.view?.requestFocus()
    }

    /**
     * Gives the last selected row the plain season_back background; a row selected by the grid
     * gets season_back_focus from SeasonView.setSelected.
     */
    fun highlight() {
        if (currView != null) {
            (currView?.view as SeasonListPresenter.SeasonView).findViewById<TextView>(R.id.name).setBackgroundResource(R.drawable.season_back)
        }
    }

    fun scrollTo(index: Int) {
        // The grid view holder is private in the leanback superclass, so it is reached by reflection
        try {
            Util.log("scrollToCurrentSeason: $index")
            // The field is looked up on the direct superclass only, so this works only while the
            // class extends VerticalGridSupportFragment directly. An index of -1 from a failed
            // indexOf is passed on unchanged.
            var sc = javaClass.superclass
            val mChosenPositionField = sc!!.getDeclaredField("mGridViewHolder")
            mChosenPositionField.isAccessible = true
            val mGridViewHolder = mChosenPositionField.get(this)
            ((mGridViewHolder as VerticalGridPresenter.ViewHolder).gridView as VerticalGridView).selectedPosition = index
        } catch (e: Exception) {
            Util.log("some problem while trying to scroll season list with reflections: $e")
        }
    }

    /**
     * Removes spacing between rows and sets left padding to 0, top to 81 dp and bottom to 30 dp,
     * keeping the grid's right padding.
     */
    class CustomVerticalGridPresenter(var activity: Activity, focusZoomFactor: Int, useFocusDimmer: Boolean) : VerticalGridPresenter(focusZoomFactor, useFocusDimmer) {
        override fun initializeGridViewHolder(vh: VerticalGridPresenter.ViewHolder) {
            super.initializeGridViewHolder(vh)
            var gridView = vh.gridView
            gridView.setItemSpacing(0)
            val paddingRight = gridView.paddingRight
            gridView.setPadding(0, Util.dpToPixel(activity, 81f).toInt(), paddingRight, Util.dpToPixel(activity, 30f).toInt())
        }
    }


}
