/*
 * Builds focusable channel tiles for Leanback rows and reacts to their focus changes and remote
 * keys. Each tile is a MyCardView whose layout depends on the hosting fragment. onBindViewHolder
 * fills a tile from a Channel, loads the logo with Picasso and toggles the upsell and delete
 * overlays. When a tile is selected inside a TV activity, the presenter stores that channel in
 * chan and posts itself to a handler, so run loads its EPG after a delay; deselecting the tile
 * removes that post. All tiles share one presenter, so chan and the pending post belong to
 * whichever tile was selected last.
 */
package com.priletra.android.generic.tv.app.home.home

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.leanback.widget.Presenter

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.home.channels.ChannelRowsFragment
import com.priletra.android.generic.tv.app.home.channels.tv.TV
import com.priletra.android.generic.tv.app.home.fav.DataFragment
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Channel
import com.squareup.picasso.Picasso

import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor

/**
 * The presenter is also the Runnable posted for delayed EPG loads, which lets
 * removeCallbacks(this) cancel whatever load is pending.
 */
class ChannelCardPresenter(
        var activity: Activity,
        var fragment: Fragment
) : Presenter(), Runnable {

    companion object {
        private val threadPoolQueue = LinkedBlockingQueue<Runnable>()
        /**
         * Every presenter instance shares this pool. With an unbounded queue, ThreadPoolExecutor
         * adds threads beyond the core size only when the queue rejects a task, so at most
         * initialPoolSize (1) worker runs and further tasks wait in the queue.
         */
        var threadPoolExecutor = ThreadPoolExecutor(initialPoolSize, maxPoolSize, KEEP_ALIVE_TIME.toLong(), KEEP_ALIVE_TIME_UNIT, threadPoolQueue)
        /**
         * shutdown stops new submissions, then shutdownNow interrupts running tasks and discards
         * the queued ones.
         */
        fun cancelThreadPoolTasks() {
            threadPoolExecutor.shutdown()
            threadPoolExecutor.shutdownNow()
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the presenter, and run executes
     * on that thread.
     */
    private val epgLoaderHandler = Handler()
    /**
     * Assigned just before each post and read by run, so it must be set before the first post or
     * the lateinit read throws.
     */
    private lateinit var chan: Channel

    /**
     * Runs EpgLoadInterval after a selection and passes the last selected channel, with 0, to the
     * activity's loader.
     */
    override fun run() {
        if(activity is TV) {
            (activity as TV).loadEpg(chan, 0)
        }
    }

    inner class MyCardView : RelativeLayout, View.OnKeyListener {
        /**
         * Background task tied to this card, which onUnbindViewHolder cancels and clears.
         */
        var future: Future<*>? = null
        /**
         * Placeholder Channel until onBindViewHolder assigns the real item.
         */
        var itemData: Channel = Channel()

        constructor(context: Context) : this(context, null)
        constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

        init{
            val inflater = LayoutInflater.from(context)
            // Cards in the favourites fragment use channel_fav, and every other host uses
            // channel_kotlin.
            val layoutResource = if (fragment is DataFragment) R.layout.channel_fav else R.layout.channel_kotlin
            inflater.inflate(layoutResource, this, true)
            isFocusable = true
            isFocusableInTouchMode = true
            setOnKeyListener(this)
            Helper.setFont(activity, findViewById(R.id.more), FontName.ONLY_BOLD)
        }

        /**
         * Selection adds a focus stroke and accent colours, and deselection restores them; the try
         * blocks ignore a layout that lacks the more or moreIcon views.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            if(selected) {
                try{
                    findViewById<TextView>(R.id.more).setTextColor(Util.getColorFromRes(activity, R.color.selectorLineColor))
                    findViewById<ImageView>(R.id.moreIcon).setBackgroundResource(R.drawable.tile_image_back_selected)
                }
                catch (ex: Exception) {}
                findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(R.drawable.chan_focus_stroke)

                if(activity is TV ) {
                    chan = itemData

                    var reload = false
                    val curEpg = (activity as TV).gridDataFragment.epgCardRowsFragment.curEpg

                    // Reload when no EPG is shown, the channel has no EPG entries, or its first
                    // entry belongs to a different channel: if curEpg shows channel 5 and epgs[0]
                    // is for channel 5, nothing is posted, but for channel 7 a load is posted.
                    if ((curEpg == null)||(itemData.epgs == null) || (itemData.epgs.size == 0) ||
                            (itemData.epgs[0].channel.id != curEpg.channel.id))
                        reload = true

                    Util.log("load epg data: $reload, ${chan.name}")

                    if(reload)
                        // The delay lets fast scrolling pass over cards, because each deselection
                        // removes the post before it fires.
                        epgLoaderHandler.postDelayed(this@ChannelCardPresenter, EpgLoadInterval)
                }
            }
            else {
                findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(0)

                if(activity is TV) {
                    // This removes any pending post of the presenter, whichever card made it.
                    epgLoaderHandler.removeCallbacks(this@ChannelCardPresenter)
                }
                try {
                    findViewById<TextView>(R.id.more).setTextColor(Util.getColorFromRes(activity, R.color.tvWhite))
                    findViewById<ImageView>(R.id.moreIcon).setBackgroundResource(R.drawable.tile_image_back)
                }
                catch (ex: Exception) {}
            }
        }

        /**
         * Returning true consumes the key and stops Leanback's default focus move, while false
         * lets it proceed; only ACTION_DOWN events are handled.
         */
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            if(activity is TV) (activity as TV).resetInfoHider()

            if (fragment is ChannelVodFragment) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                    // With an empty history there is nothing above this row, so up moves focus to
                    // the current banner view.
                    if (AmediatekaServerParam.getHistory().size == 0) {
                        (activity as MainActivity).bannerFragment?.currentView?.requestFocus()
                        return true
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
                    // Left on the tile whose id is -1 opens the side menu.
                    if (itemData.id == -1) {
                        (activity as MainActivity).expandMenu()
                        return true
                    }
                }
            } else if (fragment is ChannelRowsFragment) {
                val crf = fragment as ChannelRowsFragment
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                    // Up on the first row and down on the last row are consumed, so focus cannot
                    // leave the grid vertically.
                    if (crf.firstRow) {
                        return true
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.action == KeyEvent.ACTION_DOWN) {
                    if (crf.lastRow) {
                        return true
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
                    // Left on the first item expands the menu but still returns false, so the key
                    // continues to default handling.
                    if (crf.firstItem) {
                        (activity as MainActivity).expandMenu()
                    }
                }
            } else if (fragment is DataFragment) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT ->
                            if ((fragment as DataFragment).firstItem) {
                                (activity as MainActivity).expandMenu()
                                return true
                            }
                        // Down is consumed only on the last row.
                        KeyEvent.KEYCODE_DPAD_DOWN -> return (fragment as DataFragment).isLastRow()
                        // Up from the first row moves focus to the favourites delete button.
                        KeyEvent.KEYCODE_DPAD_UP ->
                            if ((fragment as DataFragment).isFirstRow()) {
                                (activity as MainActivity).favFragment?.selectDeleteButton()
                                return true
                            }
                    }
                }
            } else if (activity is TV) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // In the TV grid, up moves focus to the EPG rows and down moves it to the
                    // category rows.
                    if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        (activity as TV).gridDataFragment.epgCardRowsFragment.requestFocus()
                        return true
                    }
                    else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        (activity as TV).gridDataFragment.catRowsFragment.requestFocus()
                        return true
                    }
                }
            }

            return false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val cardView = MyCardView(parent.context)
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val myCardView = viewHolder.view as MyCardView
        myCardView.itemData = item as Channel

        try {
            // Only a channel with id -1 shows the more icon and label. If either view is missing
            // from the inflated layout, the failure is ignored.
            if (myCardView.itemData.id != -1) {
                myCardView.findViewById<View>(R.id.moreIcon).visibility = View.GONE
                myCardView.findViewById<View>(R.id.more).visibility = View.GONE
            } else {
                myCardView.findViewById<View>(R.id.moreIcon).visibility = View.VISIBLE
                myCardView.findViewById<View>(R.id.more).visibility = View.VISIBLE
            }
        } catch (ex: Exception) {}

        val chan = myCardView.itemData
        if (fragment is DataFragment) {
            val favFragment = fragment as DataFragment
            // The delete icon follows the favourites fragment's delete mode on every bind.
            viewHolder.view.findViewById<View>(R.id.deleteIcon).visibility = if (favFragment.deleteMode) View.VISIBLE else View.GONE
        }

        // The logo is resized to 100 by 75 dp converted to pixels, without Picasso's fade-in.
        Picasso.get()
                .load(chan.logoUrl)
                .resize(Util.dpToPixel(activity, 100f).toInt(), Util.dpToPixel(activity, 75f).toInt())
                .noFade()
                .into(myCardView.findViewById<View>(R.id.image) as ImageView)

        setupChannelPackages(myCardView)
    }

    private fun setupChannelPackages(myCardView: MyCardView) {
        // When the flag resource is false, the upsell filter's visibility is left as it was.
        if (Util.getBoolFromRes(activity, R.bool.enableChannelPackages)) {
            val cp = myCardView.itemData.`package` //may be null
            // The filter shows when the package can't play or is limited; a null package hides it.
            if (cp != null && (cp.cantPlay() || cp.isLimited)) {
                Util.show(myCardView.findViewById(R.id.upSellFilter))
            }
            else {
                Util.hide(myCardView.findViewById(R.id.upSellFilter))
            }
        }
    }

    private fun loadLogo(channel: Channel, cardView: MyCardView) {
        try {
            cardView.future = threadPoolExecutor.submit(
                    Runnable {
                        ChannelsServerParam(activity, channel, cardView.findViewById<ImageView>(R.id.image), null).let { NetworkTask(it).doInBackground() }
                    }
                )
        } catch (ex: Exception) {
            loadLogoOldStyle(channel, cardView)
        }
    }

    private fun loadLogoOldStyle(channel: Channel, cardView: MyCardView) {
        try {
            NetworkTask.exec(ChannelsServerParam(activity, channel, cardView.findViewById<ImageView>(R.id.image), null), true)
        } catch (ex: Exception) {
            Util.log("some problem, while trying to download channel logo: $ex")
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
        // The future is cancelled with interruption, and the image is cleared so a recycled card
        // does not show the previous logo.
        val myCardView = viewHolder?.view as MyCardView
        myCardView.future?.cancel(true)
        myCardView.future = null
        myCardView.findViewById<ImageView>(R.id.image).setImageBitmap(null)
    }
}
