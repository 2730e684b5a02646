/*
 * Binds VodCategory seasons to SeasonView rows. Each row inflates season_kotlin, shows the season
 * name at 225 dp width and changes its background when selected. The row's key listener acts only
 * while PlayerActivity's data panel is open: right moves focus to the series list while keeping
 * the season marked, and left is swallowed so focus cannot leave the list that way.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.vod.VodCategory

class SeasonListPresenter(var activity: Activity) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val context = parent.context
        val view = SeasonView(context)
        return Presenter.ViewHolder(view)
    }

    /**
     * Assumes every holder wraps a SeasonView and every item is a VodCategory; anything else makes
     * the cast throw.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        val view = viewHolder?.view as SeasonView
        val season = item as VodCategory
        view.itemData = season
        view.findViewById<TextView>(R.id.name).text = season.name
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {}

    /**
     * Inner class so that it can use the presenter's activity for dp sizes and fonts and to reach
     * PlayerActivity.
     */
    inner class SeasonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), View.OnKeyListener {
        var itemData = VodCategory()

        init {
            LayoutInflater.from(context).inflate(R.layout.season_kotlin, this, true)
            val view = findViewById<TextView>(R.id.name)
            view.layoutParams.width = Util.dpToPixel(activity, 225f).toInt()
            Helper.setFont(activity, findViewById<TextView>(R.id.name), FontName.ONLY_BOLD)
            // Focusable so the row receives key events through its own OnKeyListener.
            isFocusable = true
            isFocusableInTouchMode = true
            setOnKeyListener(this)
        }

        /**
         * Selected rows get season_back_focus, and unselected rows have no background.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            if (selected) {
                findViewById<TextView>(R.id.name).setBackgroundResource(R.drawable.season_back_focus)
            } else {
                findViewById<TextView>(R.id.name).setBackgroundResource(0)
            }
        }

        /**
         * Right acts only on ACTION_DOWN; its ACTION_UP falls through and returns false. Left is
         * consumed on both down and up. Every key goes to normal handling while the data panel is
         * closed.
         */
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            if (!(activity as PlayerActivity).isDataVisible()) return false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT ->
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        (activity as PlayerActivity).vodDataFragment.requestSeriesFocus()
                        this.isSelected = true // apply selected background
                        findViewById<TextView>(R.id.name).setBackgroundResource(R.drawable.season_back) // special case - focus is specific for season list
                        return true
                    }
                KeyEvent.KEYCODE_DPAD_LEFT -> return true
            }
            return false
        }
    }
}
