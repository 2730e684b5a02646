/*
 * Leanback presenter that draws VOD categories as poster cards inside several host fragments. Each
 * card is a VodCardView, and the host fragment's type picks its layout. Binding does several
 * things: it shows the "more" tile for id -1, shrinks the image and shows the seen marker when
 * vodPref is set, toggles the delete icon in delete mode, loads the poster with Picasso and shows
 * a spinner while the item expands. The card's key listener turns D-pad presses at row edges into
 * host-specific moves, such as opening the main menu, jumping to another view or swallowing the
 * press. These moves cast activity to MainActivity.
 */
package com.priletra.android.generic.tv.app.home.home

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.Presenter

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.home.fav.DataFragment
import com.priletra.android.generic.tv.app.home.search.SearchFragment
import com.priletra.android.generic.tv.app.home.search.SearchRowsFragment
import com.priletra.android.generic.tv.app.home.vod.VodRowsFragment
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.VodServerParam
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.vod.VodCategory
import com.squareup.picasso.Picasso

class VodCatCardPresenter(var activity: Activity, var amediateka: Boolean, var fragment: Fragment) : Presenter() {
    var width = 0
    var height = 0

    /**
     * Converted to pixels once. Picasso resizes every poster to these sizes, and height is the
     * base image height used when binding.
     */
    init {
        width = Util.dpToPixel(activity, 100f).toInt()
        height = Util.dpToPixel(activity, 150f).toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(VodCardView(parent.context))
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        // The item must be a VodCategory; any other type throws here, outside the try blocks.
        val vodCardView = (viewHolder.view as VodCardView).apply { itemData = item as VodCategory }
        try {
            // Id -1 marks the "more" tile, which shows its icon and label, with the Amediateka
            // tile image for Amediateka items. Any other id hides both. Any exception, such as a
            // view id missing from the inflated layout, is ignored and binding continues.
            if(vodCardView.itemData!!.id != -1) {
              vodCardView.findViewById<ImageView>(R.id.moreIcon).visibility = View.GONE
              vodCardView.findViewById<TextView>(R.id.more).visibility = View.GONE
            }else {
                if(vodCardView.itemData!!.isAmediateka) {
                    vodCardView.findViewById<ImageView>(R.id.moreIcon).setImageResource(R.drawable.amediateka_tile)
                }
                vodCardView.findViewById<ImageView>(R.id.moreIcon).visibility = View.VISIBLE
                vodCardView.findViewById<TextView>(R.id.more).visibility = View.VISIBLE
            }
        }catch (ex: Exception) {
        }
        try {
            // When vodPref is set, the image is shortened by 4dp and given a 4dp bottom margin so
            // the card keeps its total height. For example, if height is 300px and 4dp comes to
            // 8px, the image is 292px plus an 8px margin.
            if(vodCardView.itemData!!.vodPref != null) {
                (vodCardView.findViewById<CardView>(R.id.imageCard).layoutParams as RelativeLayout.LayoutParams).apply {
                    setMargins(0, 0, 0, Util.dpToPixel(activity, 4f).toInt())
                    // The label is needed because inside apply a bare height refers to
                    // LayoutParams.height.
                    height = this@VodCatCardPresenter.height - Util.dpToPixel(activity, 4f).toInt()
                }
                vodCardView.findViewById<View>(R.id.seen).visibility = View.VISIBLE
            }else {
                (vodCardView.findViewById<CardView>(R.id.imageCard).layoutParams as RelativeLayout.LayoutParams).apply {
                    setMargins(0, 0, 0, 0)
                    height = this@VodCatCardPresenter.height
                }
                vodCardView.findViewById<View>(R.id.seen).visibility = View.GONE
            }
        }catch (ex: Exception) {
        }
        // Only DataFragment cards have a delete icon. deleteMode is read at bind time, so a mode
        // change only appears after the cards are rebound.
        if (fragment is DataFragment)
            viewHolder.view.findViewById<ImageView>(R.id.deleteIcon).visibility = if ((fragment as DataFragment).deleteMode) View.VISIBLE else View.GONE
        Picasso.get().load(vodCardView.itemData!!.posterUrl).resize(width, height).noFade().into(vodCardView.findViewById<ImageView>(R.id.image))
        // The spinner reflects isExpanding as it was at bind time.
        vodCardView.loading(vodCardView.itemData!!.isExpanding)
    }

    /**
     * Clears the bitmap so a recycled card does not briefly show the previous poster.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
        (viewHolder?.view as VodCardView).findViewById<ImageView>(R.id.image)?.setImageBitmap(null)
    }

    /**
     * Declared inner so the card can read the presenter's activity and fragment.
     */
    inner class VodCardView : RelativeLayout, View.OnKeyListener {
        var itemData = VodCategory()

        constructor(context: Context) : this(context, null)
        constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
        constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
            // The layout is fixed when the card is built, from the host fragment type, so a
            // presenter's cards all share one layout.
            LayoutInflater.from(context).inflate(if (fragment is DataFragment) R.layout.vod_fav else R.layout.vod_kotlin, this, true)
            // The card must be focusable for D-pad focus to land on it and for onKey to receive
            // key events.
            isFocusable = true
            isFocusableInTouchMode = true
            setOnKeyListener(this)
            Helper.setFont(activity, findViewById<TextView>(R.id.more), FontName.ONLY_BOLD)
        }

        /**
         * Selection changes the colours and background. The "more" views sit in try blocks, but
         * mainView does not, so both layouts must contain mainView.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            if (selected) {
                try {
                    findViewById<TextView>(R.id.more).setTextColor(Util.getColorFromRes(activity, R.color.selectorLineColor))
                    findViewById<ImageView>(R.id.moreIcon).setBackgroundResource(R.drawable.tile_image_back_selected)
                } catch (ex: Exception) { }
                findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(R.drawable.epg_focus_stroke)
            } else {
                try {
                    findViewById<TextView>(R.id.more).setTextColor(Util.getColorFromRes(activity, R.color.tvWhite))
                    findViewById<ImageView>(R.id.moreIcon).setBackgroundResource(R.drawable.tile_image_back)
                } catch (ex: Exception) {}
                findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(R.drawable.unfocus_vod_back)
            }
        }

        /**
         * Returning true consumes the key. Returning false lets the default Leanback focus search
         * move on.
         */
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (fragment is ChannelVodFragment) {
                val vodFrag = fragment as ChannelVodFragment
                // This check ignores the key action, so both the press and the release of DOWN are
                // consumed on the last row.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && vodFrag.lastRow)
                    return true
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
                    // indexOf uses equality and gives -1 when the item is absent from the history,
                    // so only the history's first item on the first row opens the menu.
                    if (vodFrag.isFirstRow && AmediatekaServerParam.getHistory().indexOf(itemData) == 0) {
                        (activity as MainActivity).expandMenu()
                        return true
                    }
                    // Pressing left on the "more" tile also opens the menu.
                    if (itemData.id == -1) {
                        (activity as MainActivity).expandMenu()
                        return true
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                    if (vodFrag.isFirstRow) {
                        (activity as MainActivity).bannerFragment?.currentView?.requestFocus()
                        return true
                    }
                }
            } else if (fragment is VodRowsFragment) {
                val vodFrag = fragment as VodRowsFragment
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                    // UP on the first row and DOWN on the last are swallowed. LEFT on the first
                    // item opens the menu but still returns false.
                    if (vodFrag.firstRow)
                        return true
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.action == KeyEvent.ACTION_DOWN) {
                    if (vodFrag.lastRow)
                        return true
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
                    if (vodFrag.firstItem)
                        (activity as MainActivity).expandMenu()
                }
            } else if (fragment is SearchRowsFragment) {
                val searchRF = fragment as SearchRowsFragment
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                    if (searchRF.isFirstRow()) {
                        // From the first row, UP hands focus to selectSpace and is consumed.
                        searchRF.selectSpace()
                        return true
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.action == KeyEvent.ACTION_DOWN) {
                    if (searchRF.isLastRow())
                        return true
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
                    if (searchRF.firstItem) {
                        // The search screen saves its selected view before the menu opens. The
                        // LEFT press is not consumed.
                        if (Util.getCurrentFragment(activity as FragmentActivity, R.id.contentFragment) is SearchFragment)
                            (Util.getCurrentFragment(activity as FragmentActivity, R.id.contentFragment) as SearchFragment).saveSelectedView()
                        (activity as MainActivity).expandMenu()
                    }
                }
            } else if (fragment is DataFragment && event.action == KeyEvent.ACTION_DOWN) {
                // Only ACTION_DOWN is handled for DataFragment. Release events fall through to
                // return false.
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> if ((fragment as DataFragment).isFirstRow()) {
                        (activity as MainActivity).favFragment?.selectDeleteButton()
                        return true
                    }
                    // DOWN is consumed exactly when the card is on the last row.
                    KeyEvent.KEYCODE_DPAD_DOWN -> return (fragment as DataFragment).isLastRow()
                    KeyEvent.KEYCODE_DPAD_LEFT -> if ((fragment as DataFragment).firstItem) {
                        (activity as MainActivity).expandMenu()
                        return true
                    }
                }
            }
            return false
        }

        private val vodList: List<VodCategory>?
            get() {
                if (fragment is ChannelVodFragment)
                    return if (amediateka) {
                        AmediatekaServerParam.getVodList()[0].children
                    } else VodServerParam.getVodList()[1].children
                return null
            }

        fun loading(loading: Boolean) {
            // Passes the flag to Util.show for the card's progress bar.
            Util.show(findViewById<ProgressBar>(R.id.progressBar), loading)
        }
    }
}
