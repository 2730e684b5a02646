/*
 * Supplies the Leanback presenter for the category cards and the focusable card view it creates.
 * onBindViewHolder attaches a Category to a MyCardView, sets its label from name or nameGe
 * depending on isLangGeo, and paints its background from whether the id is in the selected list
 * shared through CategoriesServerParam; setSelected repaints from the same list whenever focus
 * moves. The card bound with id -1 is remembered in allCatCardView so CatRowsFragment can repaint
 * it without a rebind. Each card's key listener handles D-pad up and down itself, and it casts
 * activity to TV, so activity must be a TV.
 */
package com.priletra.android.generic.tv.app.home.channels.tv.griddata

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.leanback.widget.Presenter

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.channels.tv.TV
import com.priletra.android.generic.tv.app.networking.http.CategoriesServerParam
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Category

class CatCardPresenter(var activity: Activity, var fragment: Fragment) : Presenter() {

    /**
     * Set when the card with id -1 is bound and null until then; CatRowsFragment reads it to clear
     * or mark that card directly.
     */
    var allCatCardView: MyCardView? = null
    /**
     * Written by the init of every MyCardView from the stored app language, so binds read the
     * value left by the most recently created card.
     */
    var isLangGeo: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {

        val context = parent.context

        val myCardView = MyCardView(context)

        return ViewHolder(myCardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {

        var myCardView = viewHolder.view as MyCardView

        // The cast throws if the row adapter holds anything other than a Category.
        myCardView.itemData = item as Category

        if (myCardView.itemData.id == -1) {
            allCatCardView = myCardView
        }

        val textName = myCardView.findViewById<TextView>(R.id.name)
        textName.text = if (isLangGeo) myCardView.itemData.nameGe else myCardView.itemData.name

        // Unselected cards get both backgrounds cleared, because a recycled view may still carry
        // drawables from the item it showed before.
        if (CategoriesServerParam.getSelectedCategories().contains(myCardView.itemData.id)) {
            myCardView.findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(R.drawable.cat_selected_back)
        } else {
            myCardView.findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(0)
            myCardView.findViewById<TextView>(R.id.name).setBackgroundResource(0)
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }

    inner class MyCardView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), View.OnKeyListener {

        /**
         * Set only in onBindViewHolder; setSelected reads it, so a selection change before the
         * first bind would throw UninitializedPropertyAccessException.
         */
        lateinit var itemData : Category

        init {
            // Inflates cat_card with this view as its root, so R.id.name and R.id.mainView are
            // found directly on this view.
            LayoutInflater.from(context).inflate(R.layout.cat_card, this, true)
            isFocusable = true
            isFocusableInTouchMode = true
            setOnKeyListener(this)


            Helper.setFont(activity, findViewById(R.id.name), FontName.ONLY_BOLD)
            // Util.get is given the default "ge", so isLangGeo is true when no language has been
            // stored.
            isLangGeo = "ge" == Util.get(activity, "APP_LANGUAGE", "ge")
        }

        /**
         * Four cases: focused and selected gives the stroke plus the name background, focused only
         * gives the stroke alone, selected only gives the name background alone, and neither
         * clears both.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)

            if (selected) {
                val selectedCategories = CategoriesServerParam.getSelectedCategories()
                if (selectedCategories.contains(itemData.id)) {
                    findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(R.drawable.cat_focuse_stroke)
                    findViewById<TextView>(R.id.name).setBackgroundResource(R.drawable.cat_focused_back)
                } else {
                    findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(R.drawable.cat_focuse_stroke)
                    findViewById<TextView>(R.id.name).setBackgroundResource(0)
                }
            } else {
                val selectedCategories = CategoriesServerParam.getSelectedCategories()
                if (selectedCategories.contains(itemData.id)) {
                    findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(0)
                    findViewById<TextView>(R.id.name).setBackgroundResource(R.drawable.cat_focused_back)
                } else {
                    findViewById<RelativeLayout>(R.id.mainView).setBackgroundResource(0)
                    findViewById<TextView>(R.id.name).setBackgroundResource(0)
                }
            }
        }

        /**
         * D-pad down on key press is consumed so focus cannot leave the category row downward.
         * D-pad up sends focus to the channel rows and calls resetInfoHider. Other keys and key-up
         * events return false, so default handling runs.
         */
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.action == KeyEvent.ACTION_DOWN) {
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                val tv = activity as TV
                tv.gridDataFragment.chanCardRowsFragment.requestFocus()
                tv.resetInfoHider()
                return true
            }

            return false
        }

    }



}
