/*
 * Shows one channel's programme guide entries as a single horizontal Leanback row of cards, next
 * to the channel logo, the channel name and a date label that also works as a day switcher.
 * addEpgs swaps out the only row for one built from the channel's epgs. Once the adapter reports
 * that insertion, it scrolls to the current, first or last entry. Card selection is kept in curEpg
 * and itemViewHolder, and focus moves use them to return to the last selected card. chanIcon and
 * chanName must be assigned before addEpgs runs, and the host activity must be a TV.
 */
package com.priletra.android.generic.tv.app.home.channels.tv.griddata

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.home.channels.tv.TV
import com.priletra.android.tools.ScrollPosition
import com.priletra.android.tools.Time
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Channel
import com.priletra.android.tools.base.Epg
import com.priletra.android.tools.config.AppConfig
import com.squareup.picasso.Picasso

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class EpgCardRowsFragment : RowsSupportFragment(), OnItemViewSelectedListener, OnItemViewClickedListener, View.OnKeyListener {
    private var curChan: Channel? = null
    var curEpgTime: Long = 0
    var curEpg: Epg? = null
    /**
     * Assigning the label hooks up this fragment's key handling and tints the text
     * passwordRecovery while it has focus and selectorLineColor otherwise.
     */
    var epgDateChanger: TextView? = null
        set(value) {
            field = value
            field?.setOnKeyListener(this)
            field?.setOnFocusChangeListener { _, hasFocus ->
                var colorRes = R.color.selectorLineColor
                if (hasFocus) colorRes = R.color.passwordRecovery
                epgDateChanger?.setTextColor(Util.getColorFromRes(activity!!, colorRes))
            }
        }

    lateinit var chanIcon: ImageView
    lateinit var chanName: TextView


    /**
     * Last selected card holder. It is not cleared when addEpgs replaces the row.
     */
    var itemViewHolder: Presenter.ViewHolder? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        onItemViewSelectedListener = this
        onItemViewClickedListener = this

        val rowPresenter = EpgListRowPresenter(0)
        rowPresenter.shadowEnabled = false
        rowPresenter.shadowEnabled = false
        rowPresenter.selectEffectEnabled = false
        rowPresenter.headerPresenter

        // The adapter holds exactly one row, and hasData and addEpgs always address index 0. Until
        // addEpgs runs, that row holds one blank Epg, so hasData already reports true.
        adapter = ArrayObjectAdapter(rowPresenter)

        //Empty display row
        val listRow = ListRow(HeaderItem(0, ""), ArrayObjectAdapter(EpgCardPresenter(activity!!, this)).apply { add(Epg()) })
        (adapter as ArrayObjectAdapter).add(listRow)
    }

    /**
     * True only when the row at index 0 is a ListRow with a non-null adapter holding at least one
     * item.
     */
    private fun hasData(): Boolean = (adapter.get(0) as? ListRow)?.adapter?.let { it.size() > 0 } ?: false

    fun addEpgs(channel: Channel, loadedTime: Long, scrollPosition: ScrollPosition = ScrollPosition.SELECTED) {
        this.curChan = channel
        this.curEpgTime = loadedTime

        Picasso.get().load(curChan?.logoUrl).noFade().into(chanIcon)
        chanName.text = channel.name

        // Fields 6, 4 and 3 of the time array are used as a one-based weekday, the day of month
        // and a zero-based month index. For example, a weekday value of 1 picks daysOfWeek[0].
        val time = Time.getTime(loadedTime + Time.getTimeZone())
        epgDateChanger?.text =
                "${Util.getStringArrayFromRes(activity, R.array.daysOfWeek)[time[6] - 1]}, " +
                "${time[4]} ${Util.getStringArrayFromRes(activity, R.array.monthsLong)[time[3]]}"


        val cardPresenter = EpgCardPresenter(activity!!, this)
        val epgCardAdapter = ArrayObjectAdapter(cardPresenter)
        epgCardAdapter.addAll(0, channel.epgs)

        // curEpg is cleared only for an empty channel. Otherwise it keeps the old selection until
        // onItemSelected fires for the new row.
        if (epgCardAdapter.size() == 0) curEpg = null

        val listRow = ListRow(HeaderItem(0, ""), epgCardAdapter)

        (adapter as ArrayObjectAdapter).apply {
            // The observer is registered before add, so it catches this row's insertion. It
            // unregisters itself on the first callback, so later insertions do not scroll again.
            removeItems(0, 1)
            notifyArrayItemRangeChanged(0, 1)
            registerObserver(object : ObjectAdapter.DataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    super.onItemRangeInserted(positionStart, itemCount)
                    unregisterObserver(this)

                    when(scrollPosition) {
                        ScrollPosition.SELECTED -> {
                            scrollToCurrentEpg(channel)
                        }
                        ScrollPosition.FIRST -> {
                            setSelectedPosition(0, false, ListRowPresenter.SelectItemViewHolderTask(0).apply { isSmoothScroll = false })
                        }
                        ScrollPosition.LAST -> {
                            // For 24 entries this selects index 23. An empty list is coerced to
                            // index 0 instead of -1.
                            setSelectedPosition(0, false, ListRowPresenter.SelectItemViewHolderTask((channel.epgs.size - 1).coerceAtLeast(0)).apply { isSmoothScroll = false })
                        }
                    }
                }

            })


            add(listRow)
            notifyArrayItemRangeChanged(0, 1)
        }
    }

    fun scrollToCurrentEpg(channel: Channel) {
        // The entry lookup runs on a background thread, and only the selection change runs on the
        // UI thread.
        doAsync {
            //Refine scroll-to in case of timeshifting
            val shiftedNow = (activity as TV).getPlayer()?.nowPlayingTime
            // A positive player time is moved back by the time shift before the lookup. For
            // example, playing at 10:00 with a 30-minute shift looks up the entry at 9:30. With no
            // player time, the wall clock is used. If no entry matches, the selection stays as it
            // was.
            val currentEpg = Epg.findEpgByTime(if (shiftedNow != null && shiftedNow > 0) shiftedNow - AppConfig.getTimeShiftMS() else System.currentTimeMillis(), channel.epgs)

            uiThread {
                currentEpg?.let { epg ->
                    setSelectedPosition(0, false, ListRowPresenter.SelectItemViewHolderTask(epg.listIndex).apply { isSmoothScroll = false })
                }

            }
        }
    }

    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        this.itemViewHolder = itemViewHolder
        // A null item leaves curEpg null.
        curEpg = item as Epg?
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if (activity == null) return

        (activity as? TV)?.let {
            // Clicks are ignored while the menu should be shown. Past entries tune from their
            // start time, and all others pass 0.
            if (it.menuShouldBeShown() || item == null) return

            (item as Epg).channel?.let { chan ->
                it.tuneToContent(chan, if (item.isPastNow) item.startTime else 0)
            }
        }
    }

    /**
     * Every key is consumed. Only key-down D-pad presses and the key-up of Back do anything.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_DOWN) {
            when(keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    (activity as TV).apply {
                        findViewById<LinearLayout>(R.id.live).requestFocus()
                        // The data panel slides down by 432 dp (27 times 16) over 200 ms while the
                        // controls fade in.
                        findViewById<FrameLayout>(R.id.dataFragment).animate().translationY(Util.dpToPixel(activity, 27*16f)).setDuration(200L).apply { start() }
                        findViewById<RelativeLayout>(R.id.controls).animate().alpha(1f).setDuration(200L).setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // The listener is cleared on the controls' animator, so later
                                // animations of that view do not reload the guide again.
                                findViewById<RelativeLayout>(R.id.controls).animate().setListener(null)
                                gridDataFragment.chanCardRowsFragment.scrollToCurrentItem(curChan)

                                //Scroll to timeshifted EPG if timeshift is active
                                val nowPlaying = curChan.epgs?.takeIf { epg -> epg.size > 0 }?.get(0)?.endTime ?: getPlayer()?.nowPlayingTime ?: System.currentTimeMillis()

                                gridDataFragment.epgCardRowsFragment.addEpgs(curChan, nowPlaying)
                                gridDataFragment.epgCardRowsFragment.scrollToCurrentEpg(curChan)

                            }
                        }).setDuration(200L).start()

                        info(true)
                    }
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // Down goes to the last selected card when the row has items, and to the
                    // channel list otherwise.
                    hasData().let {
                        if (it) itemViewHolder?.view?.requestFocus()
                        else (activity as? TV)?.gridDataFragment?.chanCardRowsFragment?.requestFocus()
                    }
                }

                // Going back a day selects that day's last entry, so the list continues leftward
                // from where the next day began.
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    (activity as TV).let { it.loadEpg(curChan!!, Time.getShiftedTimeByOneDay(curEpgTime, -1), ScrollPosition.LAST) }
                }

                // Going forward a day selects that day's first entry.
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    (activity as TV).let { it.loadEpg(curChan!!, Time.getShiftedTimeByOneDay(curEpgTime, 1), ScrollPosition.FIRST) }
                }
            }
        } else if (event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
            (activity as TV).onBackPressed()
        return true
    }

    /**
     * Focus goes to the last selected card when the row has items, and to the date label
     * otherwise.
     */
    fun requestFocus() {
        hasData().let {
            if (it) itemViewHolder?.view?.requestFocus()
            else epgDateChanger?.requestFocus()
        }
    }
}
