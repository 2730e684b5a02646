/*
 * Shows each Profile item of a leanback row as a custom RelativeLayout that inflates its own
 * layout, sets a bold font on the name and restyles itself on selection. onCreateViewHolder wraps
 * a new MyViewHolder, and onBindViewHolder casts the view back, stores the Profile and fills in
 * the name and icon. The stored Profile's iconRes then drives the D-pad handling in onKey, which
 * calls the owning ProfileFragment or MainActivity depending on which item is focused.
 */
package com.priletra.android.generic.tv.app.home.profile

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.tools.Util

class ProfilePresenter(var activity: Activity, var fragment: ProfileFragment) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context
        // Every holder gets a fresh MyViewHolder as its view, and onBindViewHolder relies on that
        // to cast it back.
        val myViewHolder = MyViewHolder(context)
        return ViewHolder(myViewHolder)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val myViewHolder = viewHolder.view as MyViewHolder
        // The item must be a Profile, or the cast throws; it is kept on the view so onKey can read
        // iconRes later.
        myViewHolder.data = item as Profile
        val tv = myViewHolder.findViewById<TextView>(R.id.name)
        tv.text = myViewHolder.data.name
        val icon = myViewHolder.findViewById<ImageView>(R.id.icon)
        icon.setImageResource(myViewHolder.data.iconRes)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

    /**
     * It is declared inner so its methods can reach the presenter's activity and fragment.
     */
    inner class MyViewHolder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        RelativeLayout(context, attrs, defStyle), View.OnKeyListener {
        /**
         * This is assigned only in onBindViewHolder, so a key press before binding would throw
         * UninitializedPropertyAccessException.
         */
        lateinit var data: Profile

        init {
            val inflater = LayoutInflater.from(context)
            // With attachToRoot set to true, the layout's children belong to this view, so the
            // findViewById calls here and in setSelected resolve against it.
            inflater.inflate(R.layout.profile_kotlin, this, true)
            isFocusable = true
            isFocusableInTouchMode = true
            setOnKeyListener(this)
            val name = findViewById<TextView>(R.id.name)
            Helper.setFont(activity, name, FontName.ONLY_BOLD)
        }

        /**
         * The views are looked up on every call, and the text colour is resolved through the
         * activity each time selection changes.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            val textColor = if (selected) R.color.primary else R.color.tvWhite
            val background = if (selected) R.drawable.profile_item_back_selected else R.drawable.profile_item_back
            val itemLayout = findViewById<LinearLayout>(R.id.profileItem)
            itemLayout.setBackgroundResource(background)
            val name = findViewById<TextView>(R.id.name)
            name.setTextColor(Util.getColorFromRes(activity, textColor))
        }

        // Up is swallowed; down moves focus into the matching detail pane; left on the first item opens the menu
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // The item kind is recognised by comparing icon resource ids; down on the profile
                // item matches neither branch but is still consumed.
                if (data.iconRes == R.drawable.silk_logout)
                    fragment.selectNo()
                else if (data.iconRes == R.drawable.silk_terms_and_conditions)
                    fragment.selectWeb()
                return true
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
                if (data.iconRes == R.drawable.silk_profile) {
                    (activity as MainActivity).expandMenu()
                    return true
                }
            }
            return false
        }
    }
}
