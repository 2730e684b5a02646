/*
 * Draws each Pairings as a DeviceView row whose bold name is shown in a connected or a plain
 * colour, with a background while the row is selected. On key down in MainActivity, when the
 * content fragment is SilkCastFragment, a DeviceView handles DPAD left and right itself. Left
 * animates the intro if it is visible and otherwise expands the main menu. Right animates the
 * layout unless the intro is visible. In both cases the row keeps focus and consumes the key. All
 * other keys, actions and hosts fall through to default handling.
 */
package com.priletra.android.generic.tv.app.home.silkcast

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.Presenter

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Pairings

/**
 * The activity supplies fonts and colours, and it decides whether key handling applies.
 */
class SilkCastDevicePresenter(var activity: Activity): Presenter()  {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val deviceView = DeviceView(parent.context)

        return ViewHolder(deviceView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        // Assumes views made by onCreateViewHolder and Pairings items; any other type throws
        // ClassCastException.
        val itemView = viewHolder?.view as DeviceView
        val itemData = item as Pairings

        // Storing the item on the view sets the lateinit field before anything reads it.
        itemView.itemData = itemData
        itemView.findViewById<TextView>(R.id.name).text = itemData.device
        itemView.findViewById<TextView>(R.id.name).setTextColor(
                Util.getColorFromRes(
                    activity,
                    if (itemView.itemData.connected) R.color.activeConnectedDeviceColor
                    else R.color.white
                )
        )
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

    inner class DeviceView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
            RelativeLayout(context, attrs, defStyleAttr), View.OnKeyListener {

        /**
         * Set in onBindViewHolder; reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var itemData: Pairings

        init {
            LayoutInflater.from(context).inflate(R.layout.silk_cast_device, this, true)
            Helper.setFont(activity, findViewById<TextView>(R.id.name), FontName.ONLY_BOLD)

            isFocusable = true
            isFocusableInTouchMode = true
            setOnKeyListener(this)
            // Left and right focus moves point back to this view's own id.
            this.nextFocusRightId = id
            this.nextFocusLeftId = id
        }

        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            // A resource of 0 clears the selection background.
            findViewById<LinearLayout>(R.id.deviceContainer).setBackgroundResource(if (selected) R.drawable.silk_cast_device_back else 0)
        }

        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            // Outside MainActivity the key is not consumed, so default focus handling runs.
            if (activity !is MainActivity) {
                return false
            }

            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    Util.log("left => ${event.action}")
                    // Only ACTION_DOWN is handled; the matching ACTION_UP falls through to return
                    // false.
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        val currentFragment = Util.getCurrentFragment(
                            activity as FragmentActivity,
                            R.id.contentFragment
                        )
                        if (currentFragment is SilkCastFragment) {
                            if (currentFragment.isIntroVisible()) {
                                currentFragment.animateUiChanges()
                            } else {
                                (activity as MainActivity).expandMenu()
                            }
                            // Keeping focus here and returning true stops the framework from
                            // moving focus left.
                            requestFocus()
                            return true
                        }
                    }
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    Util.log("right => ${event.action}")
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        val currentFragment = Util.getCurrentFragment(
                            activity as FragmentActivity,
                            R.id.contentFragment
                        )
                        if (currentFragment is SilkCastFragment) {
                            // animateUiChanges(true) runs only while the intro is hidden;
                            // otherwise the key is just consumed.
                            if (!currentFragment.isIntroVisible()) {
                                currentFragment.animateUiChanges(true)
                            }
                            requestFocus()
                            return true
                        }
                    }
                }
            }
            // Other keys, and key events outside SilkCastFragment, are left to the framework.
            return false
        }
    }
}
