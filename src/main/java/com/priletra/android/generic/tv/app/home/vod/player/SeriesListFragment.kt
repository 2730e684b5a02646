/*
 * Shows the episodes of one season as a single-column Leanback grid inside the player screen, and
 * turns a click into either a content load or playback. updateData stores the category and season
 * and replaces the adapter contents with the season's children. refresh rebuilds the list from the
 * stored season, so updateData must run first or the lateinit season throws. A click records a
 * progress entry in the category's VodPref under a "seasonIndex,episodeIndex" key. It then either
 * sends a network request when the episode has no vodContent yet, or tunes the PlayerActivity to
 * it.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridPresenter
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.generic.tv.app.networking.http.ServerParam
import com.priletra.android.generic.tv.app.networking.http.ServerSignal
import com.priletra.android.generic.tv.app.networking.http.VodServerParam
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.vod.VodCategory
import com.priletra.android.tools.base.vod.VodPref

class SeriesListFragment : VerticalGridSupportFragment(), OnItemViewSelectedListener, OnItemViewClickedListener {

    /**
     * Last item view holder reported as selected; requestFocus gives focus back to its view.
     */
    private var currView: Presenter.ViewHolder? = null
    /**
     * Set by updateData; its isAmediateka flag chooses which server parameter type loads episode
     * content.
     */
    var category: VodCategory = VodCategory()

    /**
     * Set only by updateData; refresh and refreshInnerAdapter read it, so calling them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var season: VodCategory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val customVerticalGridPresenter = CustomVerticalGridPresenter(activity as Activity, FocusHighlight.ZOOM_FACTOR_NONE, false)
        customVerticalGridPresenter.setShadowEnabled(false)
        // One column makes the grid a plain vertical list of episodes.
        customVerticalGridPresenter.numberOfColumns = 1
        gridPresenter = customVerticalGridPresenter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        onItemViewClickedListener = this
        setOnItemViewSelectedListener(this)

        // The adapter is set once here; updateData and refresh cast it back to ArrayObjectAdapter
        // to replace its items.
        setAdapter(ArrayObjectAdapter(SeriesListPresenter(activity as Activity)))
    }

    /**
     * Update data [with [_season] as a parameter] and show it on screen
     * @param cat category the series belong to
     * @param _season contain data to display
     */
    fun updateData(cat: VodCategory, _season: VodCategory) {
        this.category = cat
        this.season = _season

        // The size is captured before clearing so the change notification covers the rows that are
        // about to be removed.
        var size: Int = adapter.size()
        val adapter: ArrayObjectAdapter = adapter as ArrayObjectAdapter
        adapter.clear()
        adapter.notifyArrayItemRangeChanged(0, size)

        // A season with null children leaves the list empty after the clear above.
        if (this.season.children == null)
            return

        adapter.addAll(0, this.season.children)
        adapter.notifyArrayItemRangeChanged(0, this.season.children.size)
    }

    /**
     * Refresh data of current season that's mean clear it and load from before loaded [season]
     */
    fun refresh() {
        val size = adapter.size()
        val adapter: ArrayObjectAdapter = adapter as ArrayObjectAdapter
        adapter.clear()
        adapter.notifyArrayItemRangeChanged(0, size)

        if (this.season.children == null)
            return

        adapter.addAll(0, this.season.children)
        adapter.notifyArrayItemRangeChanged(0, this.season.children.size)
    }

    fun refreshInnerAdapter() {
        val adapter = adapter as ArrayObjectAdapter
        // Rebinds the current rows without replacing items, so SeriesListPresenter redraws
        // progress bars and the highlighted episode; a null children list notifies zero items.
        adapter.notifyArrayItemRangeChanged(0, season.children?.size ?: 0)
    }

    fun scrollTo(index: Int) {
        try {
            Util.log("scrollToCurrentSeries: $index")

            // mGridViewHolder is a private field of the superclass, read through reflection; any
            // failure, such as a missing field or a holder not created yet, is caught below and
            // the scroll is skipped with only a log line.
            val declaredField = javaClass.superclass.getDeclaredField("mGridViewHolder")
            declaredField.isAccessible = true
            val gridViewHolder = declaredField.get(this) as VerticalGridPresenter.ViewHolder
            val cg = gridViewHolder.gridView
            cg.selectedPosition = index

        } catch (e: java.lang.Exception) {
            Util.log("some problem while trying to scroll series list with reflections: $e")
        }
    }

    //----------------------------------------------
    //----------------- OVERRIDE -------------------
    //----------------------------------------------

    override fun onItemSelected(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        currView = itemViewHolder
    }

    override
    fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        // While the player controls are hidden, a click is passed on as a DPAD_CENTER key-up to
        // the activity and nothing else happens.
        if (activity is PlayerActivity) {
            if (!(activity as PlayerActivity).isControlsVisible()) {
                (activity as PlayerActivity).onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, null)
                return
            }
        }

        val series = item as VodCategory

        // Clicks on an episode whose isExpanding flag is set are ignored.
        if (series.isExpanding)
            return

        val activity = activity as PlayerActivity

        // Key such as "2,5": the index of the current season in the activity's category children,
        // a comma, then this episode's index in that season; indexOf gives -1 when an item is
        // missing, e.g. "-1,5".
        val id: String = "${activity.category.children.indexOf((activity as PlayerActivity).vodDataFragment.seasonFragment.curSeason)}," + "${(activity as PlayerActivity).vodDataFragment.seasonFragment.curSeason.children.indexOf(series)}"

        // Creates a VodPref and attaches it to the category on first use, so later lookups find
        // it.
        val vodPref: VodPref = if (activity.category.vodPref != null) activity.category.vodPref!!
        else VodPref().also { activity.category.vodPref = it }

        // The first click on an episode adds a SeriesTimes entry under that key and shows the
        // row's progress bar; an existing entry is kept unchanged.
        if (vodPref.seriesTimesMap[id] == null) {
            val seriesTimes = vodPref.SeriesTimes()
            seriesTimes.setIndexes(id)

            vodPref.seriesTimesMap.put(id, seriesTimes)

            (itemViewHolder?.view as SeriesListPresenter.SeasonView)
                .findViewById<ProgressBar>(R.id.progressBar)
                .visibility = View.VISIBLE
        }

        // For an episode without loaded vodContent, this shows the loader and starts a
        // LOAD_VOD_CONTENT request carrying the item view holder. It also stores the current
        // season on the activity as temporary and returns without starting playback.
        if (series.vodContent == null) {
            if (activity is PlayerActivity) {
                val activity = activity as PlayerActivity
                activity.showLoaderAndHideData(false)

                val season = (activity as PlayerActivity).vodDataFragment.seasonFragment.curSeason
                // itemViewHolder!! throws if the click arrived without a view holder.
                val parameter = getVodServerParamContent(season, series, itemViewHolder!!)

                NetworkTask.exec(parameter)

                (activity as PlayerActivity).setTemporarySeason((activity as PlayerActivity).vodDataFragment.seasonFragment.curSeason)
                return
            }
        }

        // Content is already loaded, so playback starts directly.
        if (activity is PlayerActivity) {
            val activity = activity as PlayerActivity
            tuneToContent(activity.vodDataFragment.seasonFragment.curSeason, series)
            return
        }
    }

    private fun getVodServerParamContent(season: VodCategory, series: VodCategory, itemViewHolder: Presenter.ViewHolder): ServerParam {
        // Both parameter types get the same arguments; only the category's isAmediateka flag
        // decides which one is built.
        return if (category.isAmediateka)
            AmediatekaServerParam(activity, ServerSignal.LOAD_VOD_CONTENT, series, season, itemViewHolder)
        else
            VodServerParam(activity, ServerSignal.LOAD_VOD_CONTENT, series, season, itemViewHolder)
    }

    /**
     * Does nothing outside a PlayerActivity; otherwise asks the activity to play the episode of
     * the given season and then calls info(true).
     */
    fun tuneToContent(season: VodCategory, series: VodCategory) {
        if (activity !is PlayerActivity)
            return

        val activity = activity as PlayerActivity
        activity.tuneToContent(season, series)
        activity.info(true)
    }

    fun requestFocus() {
        currView?.let { it.view?.requestFocus() }
    }

    //----------------------------------------------
    //--------------- CLASS SECTION ----------------
    //----------------------------------------------

    /**
     * Just custom [VerticalGridPresenter] to apply custom vertical padding and spacing
     */
    class CustomVerticalGridPresenter(
        var activity: Activity,
        focusZoomFactor: Int,
        useFocusDimmer: Boolean
    ) : VerticalGridPresenter(focusZoomFactor, useFocusDimmer) {

        override fun initializeGridViewHolder(vh: VerticalGridPresenter.ViewHolder) {
            super.initializeGridViewHolder(vh)
            val vgv = vh.gridView
            vgv.setItemSpacing(0)
            // Top and left padding become zero, right padding is kept, and bottom padding is 30dp
            // converted to pixels; item spacing is zero.
            vgv.setPadding(0, 0, vgv.paddingRight, Util.dpToPixel(activity, 30f).toInt())
        }
    }

}
