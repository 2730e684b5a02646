/*
 * Shows VodCategory items as large banner cards in a Leanback row. The card size is set once in dp
 * and used both to size mainView and as the Picasso resize target, so each banner is cropped to
 * exactly fit its card. Each bind fills name and description. It shows the IMDB value from
 * vodContentMini when there is one; otherwise it hands the imdb TextView to KNetTask for loading.
 * The inner BannerCardView reports its selection to the owning BannerRowsFragment and handles
 * D-pad keys. Unbinding clears the image so a recycled card does not keep the old bitmap.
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.kotlin.KNetTask
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.vod.VodCategory
import com.squareup.picasso.Picasso

class BannerCardPresenter(
    var activity: Activity,
    var fragment: BannerRowsFragment
) :
    Presenter() {

    /**
     * Pixel sizes for a 480 x 167 dp card, worked out once in init from the activity's display.
     */
    var width: Int = 0
    var height: Int = 0

    init {
        width = Util.dpToPixel(activity, 480f).toInt()
        height = Util.dpToPixel(activity, 167f).toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context
        val cardView: View = BannerCardView(
            context
        )
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val cardView = viewHolder.view as BannerCardView
        // Item must be a VodCategory; it is kept on the card so onKey can find the card's position
        // among the recommendations.
        cardView.vodCategory = item as VodCategory
        cardView.findViewById<RelativeLayout>(R.id.mainView).layoutParams.width =
            width
        cardView.findViewById<RelativeLayout>(R.id.mainView).layoutParams.height =
            height
        Picasso.get()
            .load(cardView.vodCategory.bannerUrl)
            .centerCrop()
            .resize(width, height)
            .noFade()
            .into(cardView.findViewById<View>(R.id.image) as ImageView)

        (cardView.findViewById<View>(R.id.name) as TextView).text = cardView.vodCategory.name
        (cardView.findViewById<View>(R.id.description) as TextView).text =
            cardView.vodCategory.description

        // IF VOD MINI CREATED AND CONTAIN IMDB VALUE
        if (cardView.vodCategory.vodContentMini != null && !Util.isEmptyOrNull(cardView.vodCategory.vodContentMini.imdb)) {
            // For example, an imdb value of 7.5 shows as "IMDB:7.5", with a 20 dp end margin.
            val imdbSting = "IMDB:" + cardView.vodCategory.vodContentMini.imdb
            (cardView.findViewById<View>(R.id.imdb) as TextView).text = imdbSting
            (cardView.findViewById<View>(R.id.imdb).layoutParams as RelativeLayout.LayoutParams).marginEnd =
                Util.dpToPixel(activity, 20f).toInt()
        } else {
            // With no IMDB value, KNetTask gets the category and the imdb TextView. The label is
            // then blanked and its end margin set to 0.
            val kNetTask = KNetTask()
            kNetTask.loadAdditionalVodCatData(
                activity,
                cardView.vodCategory,
                cardView.findViewById<TextView>(R.id.imdb),
                null)
            (cardView.findViewById<View>(R.id.imdb) as TextView).text = ""
            (cardView.findViewById<View>(R.id.imdb).layoutParams as RelativeLayout.LayoutParams).marginEnd =
                0
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
        // The cast throws for a null holder. Clearing the bitmap drops the old banner before the
        // view is reused.
        val cardView = viewHolder?.view as BannerCardView
        val mainImageView: ImageView? = cardView.findViewById<View>(R.id.image) as ImageView?
        mainImageView?.setImageBitmap(null)
    }


    /**
     * Declared inner so it can reach the presenter's activity and fragment.
     */
    inner class BannerCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
        : RelativeLayout(context, attrs, defStyleAttr), View.OnKeyListener  {
        var vodCategory: VodCategory

        /**
         * While selected, the card shows its focus overlay and is stored in the fragment's
         * currentlySelectedView. Deselection clears both.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            if (selected) {
                fragment.currentlySelectedView = this
                findViewById<View>(R.id.focus).visibility = VISIBLE
            } else {
                fragment.currentlySelectedView = null
                findViewById<View>(R.id.focus).visibility = GONE
            }
        }

        /**
         * Up is consumed for every action, so focus cannot leave the banner upward. Down sends
         * focus to the channelVodFragment's current view and is consumed even if that view is
         * null. Left is consumed only on ACTION_DOWN and only for the first recommendation; every
         * other case returns false so normal navigation goes on.
         */
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {

            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> return true
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    (activity as MainActivity).channelVodFragment?.currentView?.requestFocus()
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (event.action == KeyEvent.ACTION_DOWN)
                        // indexOf compares by equals. Index 0 opens the side menu; index 2 falls
                        // through, so the grid moves left to the previous banner.
                        if (AmediatekaServerParam.getRecommendations().indexOf(vodCategory) == 0) {
                            (activity as MainActivity).expandMenu()
                            return true
                        }
                }
                else -> {}
            }

            return false
        }

        init {
            // Placeholder category until the first bind sets the real one.
            vodCategory = VodCategory()
            val layoutInflater = LayoutInflater.from(context)
            layoutInflater.inflate(R.layout.banner_kotlin, this, true)
            // Focusable, including in touch mode, so the card gets the key events routed to onKey.
            isFocusable = true
            isFocusableInTouchMode = true
            setOnKeyListener(this)
            findViewById<View>(R.id.name).also {
                Helper.setFont(
                    activity,
                    it as TextView?,
                    FontName.ONLY_BOLD
                )
            }
            findViewById<TextView>(R.id.imdb).also {
                Helper.setFont(
                    activity,
                    it,
                    FontName.NBAKADEMIEGEO_BOLD
                )
            }
            Helper.setFont(
                activity,
                findViewById<View>(R.id.description) as TextView?,
                FontName.NBAKADEMIEGEO_REGULAR
            )
        }
    }
}
