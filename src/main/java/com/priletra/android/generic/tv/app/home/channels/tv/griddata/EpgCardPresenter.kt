/*
 * A Leanback presenter that builds focusable EPG cards, fills each with an Epg item's name, start
 * time and image, and styles past programmes apart from current or future ones. Binding picks the
 * image source: the channel logo through Picasso, a background load on a shared pool whose Future
 * is kept on the card, or a bitmap already on the Epg. Selection swaps the focus stroke, name
 * colour and overlays, and starts or stops a PixPreview. Unbinding cancels the pending load and
 * clears the item, logo, preview and image, because views are recycled across items.
 */
package com.priletra.android.generic.tv.app.home.channels.tv.griddata

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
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
import com.priletra.android.generic.tv.app.home.channels.tv.TV
import com.priletra.android.generic.tv.app.networking.http.EpgServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.generic.tv.app.pix.PixPreview
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Epg
import com.squareup.picasso.Picasso
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * These settings configure the companion executor: core size 1, maximum 2, and a one-second
 * keep-alive for threads above the core size.
 */
const val KEEP_ALIVE_TIME = 1
val KEEP_ALIVE_TIME_UNIT: TimeUnit = TimeUnit.SECONDS
const val initialPoolSize = 1
const val maxPoolSize = 2 //Maximum number of threads allowed in the pool

class EpgCardPresenter(var activity: Activity, var fragment: Fragment) : Presenter() {

    /**
     * Converts 150dp to whole pixels using the activity passed in at construction; height below
     * does the same for 85dp.
     */
    var width: Int = Util.dpToPixel(activity, 150f).toInt()

    var height: Int = Util.dpToPixel(activity, 85f).toInt()

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context

        // The card inflates its own layout in its constructor, so no inflater is needed here.
        val cardView = MyCardView(context)

        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {

        val cardView = viewHolder.view as MyCardView

        // Throws ClassCastException if the row adapter holds anything other than Epg.
        cardView.itemData = item as Epg
        val epg = cardView.itemData

        val name = cardView.findViewById<TextView>(R.id.name)
        name.text = cardView.itemData?.name

        val startTime = cardView.findViewById<TextView>(R.id.startTime)
        startTime.text = cardView.itemData?.startTimeStr


        // Worked case: a programme that is not past and has a channel gets the channel's logoUrl
        // via Picasso, and noFade skips the fade-in animation.
        if (epg != null && !epg.isPastNow && epg.channel != null) // used for current or future epg
            Picasso.get().load(epg.channel.logoUrl).noFade().into(cardView.findViewById<View>(R.id.image) as ImageView)
        else if (epg != null && epg.noLogo() || epg?.logo == null)
            loadLogo(epg, cardView)
        else
            cardView.findViewById<ImageView>(R.id.image).setImageBitmap(epg!!.logo)

        // Applies the unselected past/future styling; setSelected re-applies it when focus leaves.
        checkEpgTime(cardView)

    }


    @SuppressLint("ClickableViewAccessibility")
    inner class MyCardView : RelativeLayout, View.OnKeyListener {

        var itemData: Epg? = null
        /**
         * Holds the pending logo load so onUnbindViewHolder can cancel it.
         */
        var future: Future<*>? = null
        /**
         * Replaced by whatever PixPreview.start or PixPreview.stop returns, so the card keeps only
         * the latest handle.
         */
        var pixPreview: PixPreview? = null

        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)

            if (selected) {

                findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(R.drawable.epg_focus_stroke)

                // Previews into the card's image view, with the arguments 1000 and true passed
                // through unchanged.
                pixPreview = PixPreview.start(itemData, findViewById(R.id.image), 1000, true)

                val name = findViewById<TextView>(R.id.name)
                name.setTextColor(Util.getColorFromRes(activity, R.color.tvWhite))

                // A past programme hides both overlays, while any other programme shows only
                // futureEpg while focused.
                if(itemData != null && itemData!!.isPastNow) {

                    Util.hide(findViewById(R.id.futureEpgInner))
                    Util.hide(findViewById(R.id.futureEpg))
                }
                else {

                    Util.hide(findViewById(R.id.futureEpgInner))
                    Util.show(findViewById(R.id.futureEpg))
                }
            } else {
                // Removing the stroke and stopping the preview here pairs with the start in the
                // selected branch.
                findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(0)

                pixPreview = PixPreview.stop(pixPreview)

                if(itemData != null && itemData!!.isPastNow) {

                    Util.hide(findViewById(R.id.futureEpgInner))
                    Util.hide(findViewById(R.id.futureEpg))

                    val name = findViewById<TextView>(R.id.name)
                    name.setTextColor(Util.getColorFromRes(activity, R.color.tvWhite))
                }
                else {

                    Util.show(findViewById(R.id.futureEpgInner))
                    Util.hide(findViewById(R.id.futureEpg))

                    val name = findViewById<TextView>(R.id.name)
                    name.setTextColor(Util.getColorFromRes(activity, R.color.futureEpgText))
                }
            }
        }

        /**
         * Resets the info hider on every key, and only acts further when hosted by
         * EpgCardRowsFragment. Returning false lets the default focus navigation handle the key.
         */
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {

            (activity as TV).resetInfoHider()

            if(fragment is EpgCardRowsFragment) {

                // Only ACTION_DOWN is handled, so the matching key-up is not handled twice.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.action == KeyEvent.ACTION_DOWN) {

                    // move controller to bottom
                    ((activity as TV).findViewById<RelativeLayout>(R.id.controls) as RelativeLayout)
                            .animate().translationY(0f).setDuration(200).start()

                    // and request focus to chanCardRowsFragment
                    (activity as TV).gridDataFragment.chanCardRowsFragment.requestFocus()
                    return true
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {

                    // view!! throws if gridDataFragment currently has no view.
                    val date = (activity as TV).gridDataFragment.view!!.findViewById<TextView>(R.id.epgDateChanger)

                    date.requestFocus()
                    return true
                }
            }

            return false
        }

        /**
         * Both shorter constructors chain to the three-argument one, where all setup happens.
         */
        constructor(context: Context) : this(context, null)

        constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

            // Inflates with attachToRoot true, so the layout's views become children of this card
            // and findViewById works on it.
            LayoutInflater.from(context).inflate(R.layout.epg_card_kotlin, this, true)
            // Focus is required for key events to reach onKey and for selection styling to apply.
            isFocusable = true
            isFocusableInTouchMode = true

            this.setOnKeyListener(this)


            Helper.setFont(activity, findViewById(R.id.name), FontName.NBAKADEMIEGEO_REGULAR)
            Helper.setFont(activity, findViewById(R.id.startTime), FontName.NBAKADEMIEGEO_BOLD)
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

        // A null viewHolder makes this cast throw.
        val cardView = viewHolder?.view as MyCardView

        // cancel(true) interrupts the load if it is running, so work for the previous item does
        // not continue on a recycled card.
        cardView.future?.cancel(true)
        cardView.future = null

        // Clearing the Epg's own logo means a later bind of the same item has a null logo and
        // takes the loadLogo path.
        cardView.itemData?.logo = null
        cardView.itemData = null

        cardView.pixPreview = PixPreview.stop(cardView.pixPreview)

        // clear cardview imageview
        cardView.findViewById<ImageView>(R.id.image).setImageBitmap(null)
    }

    /**
     * A single executor is shared by every presenter instance.
     */
    companion object {

        //Queue to hold all the Runnable tasks
        private val threadPoolQueue = LinkedBlockingQueue<Runnable>()

        // create theadpool
        var threadPoolExecutor = ThreadPoolExecutor(initialPoolSize, maxPoolSize, KEEP_ALIVE_TIME.toLong(),
                KEEP_ALIVE_TIME_UNIT, threadPoolQueue)

        // currently does nothing
        fun cancelThreadPoolTasks() {
        }
    }

    /**
     * A null itemData falls into the else branch and gets current/future styling.
     */
    private fun checkEpgTime(cardView: MyCardView) {

        val futureOrCurrentCardView = cardView.itemData

        if(futureOrCurrentCardView != null &&
                futureOrCurrentCardView.isPastNow) {

            Util.hide(cardView.findViewById(R.id.futureEpgInner))
            Util.hide(cardView.findViewById(R.id.futureEpg))

            val name = cardView.findViewById<TextView>(R.id.name)
            name.setTextColor(Util.getColorFromRes(activity, R.color.tvWhite))
        }
        else {

            Util.show(cardView.findViewById(R.id.futureEpgInner))
            Util.hide(cardView.findViewById(R.id.futureEpg))

            val name = cardView.findViewById<TextView>(R.id.name)
            name.setTextColor(Util.getColorFromRes(activity, R.color.futureEpgText))
        }
    }

    /**
     * If submit throws, for example with RejectedExecutionException, the error is logged and
     * cardView.future is not assigned.
     */
    private fun loadLogo(epg: Epg?, cardView: MyCardView) {
        try {

            cardView.future = threadPoolExecutor.submit(Runnable {
                // Calls doInBackground directly on the pool thread, passing the activity, the epg
                // and the card's image view.
                NetworkTask(EpgServerParam(activity, epg, cardView.findViewById<ImageView>(R.id.image))).doInBackground()
            })

        } catch (e: Exception) {

            Util.log("Problem in EpgCardPresenter => loadLogo: $e")
        }
    }
}
