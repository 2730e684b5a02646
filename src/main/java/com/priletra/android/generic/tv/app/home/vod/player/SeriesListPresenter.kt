/*
 * Binds episode VodCategory items to SeasonView rows for SeriesListFragment's grid, showing the
 * name, a watch-progress bar and a text colour that marks the episode now playing. Progress comes
 * from PlayerActivity's category.vodPref.seriesTimesMap, looked up with the same
 * "seasonIndex,episodeIndex" key the fragment writes on click. checkOnCurrentSeries runs on every
 * bind and every selection change, so colour and progress follow focus. The presenter casts its
 * activity to PlayerActivity throughout, so any other activity fails the cast.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.vod.VodCategory
import com.priletra.android.tools.base.vod.VodPref

class SeriesListPresenter(var activity: Activity) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder =
        ViewHolder(SeasonView(parent.context))

    /**
     * itemData is set first because the progress key and the current-episode check both read it.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val view = viewHolder?.view as SeasonView
        val series = item as VodCategory
        view.itemData = series
        (view.findViewById<View>(R.id.name) as TextView).text = series.name

        // Without a vodPref no episode has stored progress, so the bar is hidden.
        if ((activity as PlayerActivity).category.vodPref != null) {
            val activity = activity as PlayerActivity
            // Same key format as SeriesListFragment.onItemClicked, so the entry it creates on
            // click is found here.
            val id: String = "${activity.category.children.indexOf(activity.vodDataFragment.seasonFragment.curSeason)}," +
                    "${activity.vodDataFragment.seasonFragment.curSeason.children.indexOf(view.itemData)}"

            val vodPref: VodPref = activity.category.vodPref!!

            val seriesTimes = vodPref.seriesTimesMap[id]

            if (seriesTimes != null) {
                // max is the duration and progress the time, both truncated to Int; e.g. duration
                // 2700 and time 900 fill a third of the bar.
                view.findViewById<ProgressBar>(R.id.progressBar).max = seriesTimes.duration.toInt()
                view.findViewById<ProgressBar>(R.id.progressBar).progress = seriesTimes.time.toInt()
                view.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            } else
                view.findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE

        } else
            view.findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE

        // seriesText is the default colour; checkOnCurrentSeries replaces it for the playing
        // episode.
        checkOnCurrentSeries(view, R.color.seriesText)
    }


    /**
     * Applies the given colour unless this row's vodContent equals the activity's content; then it
     * refreshes the progress bar and uses seriesProgressBar instead. isContentInitialized is
     * checked first, so content is read only once it is set.
     */
    private fun checkOnCurrentSeries(holder: SeasonView, color: Int) {
        var color = color
        val activity = activity as PlayerActivity

        val txtView: TextView = holder.findViewById(R.id.name)

        if (activity.isContentInitialized() && activity.content == holder.itemData.vodContent) {

            if (activity.category.vodPref != null) {
                val id: String = "${activity.category.children.indexOf(activity.vodDataFragment.seasonFragment.curSeason)}," +
                        "${activity.vodDataFragment.seasonFragment.curSeason.children.indexOf(holder.itemData)}"

                val vodPref: VodPref = activity.category.vodPref!!
                val seriesTimes = vodPref.seriesTimesMap[id]

                if (seriesTimes != null) {
                    if (holder.findViewById<View>(R.id.progressBar) != null) {
                        holder.findViewById<ProgressBar>(R.id.progressBar).max = seriesTimes.duration.toInt()
                        holder.findViewById<ProgressBar>(R.id.progressBar).progress = seriesTimes.time.toInt()
                        holder.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
                    }
                } else
                    holder.findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
            } else
                holder.findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE

            color = R.color.seriesProgressBar
        }

        txtView.setTextColor(Util.getColorFromRes(activity, color))
    }

    /**
     * Nothing is released on unbind; the next bind overwrites every field it sets.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

    //----------------------------------------------
    //--------------- CLASS SECTION ----------------
    //----------------------------------------------

    inner class SeasonView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) :
        RelativeLayout(context, attrs, defStyleAttr), View.OnKeyListener {
        /**
         * An empty VodCategory until the first bind; setSelected may run checkOnCurrentSeries
         * against it.
         */
        var itemData: VodCategory = VodCategory()

        init {

            LayoutInflater.from(context).inflate(R.layout.series_kotlin, this, true)

            // The name width is the display width minus 255dp, both in pixels.
            findViewById<TextView>(R.id.name).layoutParams.width = Util.getDisplayPoint(activity).x -
                    Util.dpToPixel(activity, 255f).toInt()

            Helper.setFont(activity, findViewById<TextView>(R.id.name), FontName.ONLY_BOLD)

            // The row must be focusable for onKey to receive D-pad events.
            isFocusable = true
            isFocusableInTouchMode = true
            setOnKeyListener(this)
        }

        /**
         * A selected row gets the focus background and white text, and an unselected one loses the
         * background and uses seriesText. The playing episode shows seriesProgressBar either way.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)

            val background = findViewById<View>(R.id.mainContainer) as RelativeLayout

            if (selected) {
                background.setBackgroundResource(R.drawable.series_back_focus)
                checkOnCurrentSeries(this, R.color.tvWhite)
            } else {
                background.setBackgroundResource(0)
                checkOnCurrentSeries(this, R.color.seriesText)
            }
        }

        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            when (keyCode) {
                // DPAD_RIGHT is consumed on both down and up, so focus cannot leave the list to
                // the right.
                KeyEvent.KEYCODE_DPAD_RIGHT -> return true
                // LEFT on key down moves focus to the season list; LEFT key up and all other keys
                // return false for default handling.
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        (activity as PlayerActivity).vodDataFragment.requestSeasonFocus()
                        return true
                    }
                }
            }
            return false
        }
    }

}
