/*
 * Presents each language string as a focusable text view for the player's language row and handles
 * remote keys on it. MyView inflates the quality_kotlin layout, gives the name a bold font and
 * changes its text colour with selection. Its key listener keeps focus inside the row on UP and
 * DOWN. On LEFT from the first item, which it learns from fragment.firstItem, it hides langChooser
 * and moves focus to the lang view of PlayerActivity.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.tools.Util

/**
 * activity supplies fonts and colours and is cast to PlayerActivity on LEFT; fragment supplies
 * firstItem.
 */
class LangPresenter(var activity: Activity, var fragment: LangFragment):Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view  = MyView(parent.context)
        return ViewHolder(view)
    }

    /**
     * The holder must be non-null and the item a String, otherwise the assertion or cast throws.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        (viewHolder!!.view as MyView).findViewById<TextView>(R.id.name).text = item as String

    }

    /**
     * Binding only sets text, so nothing needs releasing.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }
    inner class MyView(context: Context, attrs: AttributeSet?, defStyleAttr: Int): RelativeLayout(context, attrs, defStyleAttr),
        View.OnKeyListener {

        /**
         * Both shorter constructors chain to the three-argument one, so init always runs.
         */
        constructor(context: Context): this(context, null)
        constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)

        init {
            var mInflater = LayoutInflater.from(context);
            mInflater.inflate(R.layout.quality_kotlin, this, true)
            Helper.setFont(activity, findViewById(R.id.name), FontName.ONLY_BOLD)
            // Being focusable lets the view hold focus, so its key listener receives D-pad events.
            isFocusable = true
            isFocusableInTouchMode = true
            setOnKeyListener(this)
        }

        /**
         * Text shows primaryLite while selected and tvWhite otherwise.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)

            (findViewById<TextView>(R.id.name)).let {
                it.setTextColor(if(selected) Util.getColorFromRes(activity, R.color.primaryLite) else Util.getColorFromRes(activity, R.color.tvWhite))
            }
        }

        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            // Only key-down is handled; key-up returns false and is left to default handling.
            if(event.action != KeyEvent.ACTION_DOWN) return false
            when (keyCode) {
                // Returning true consumes UP and DOWN, so focus cannot leave the row vertically.
                KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_UP-> return true

                KeyEvent.KEYCODE_DPAD_LEFT->{
                    // LEFT on any item but the first falls through to false, so the default move
                    // along the row happens.
                    if(fragment.firstItem){
                        (activity as PlayerActivity).findViewById<FrameLayout>(R.id.langChooser).visibility = View.INVISIBLE
                        (activity as PlayerActivity).findViewById<LinearLayout>(R.id.lang).requestFocus()
                        return true
                    }
                }
            }
            return false

        }


    }

}
