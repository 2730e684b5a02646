/*
 * Draws each Pairings item as a focusable row that shows its device name, for use in a leanback
 * list. onCreateViewHolder builds a new DeviceView, which inflates the row layout and applies the
 * bold font once. onBindViewHolder stores the item on the view and writes its name. Selection
 * changes only the background of the row's container.
 */
package com.priletra.android.generic.tv.app.home.silkcast

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Pairings

class ActiveDevicePresenter(var activity: Activity) : Presenter() {

    /**
     * Declared inner so the init block can use the presenter's activity when it sets the font.
     */
    inner class DeviceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
        /**
         * lateinit, so reading it before the first bind throws.
         */
        lateinit var itemData: Pairings

        override fun setSelected(selected: Boolean) {
            try {
                super.setSelected(selected)
                val deviceContainer = findViewById<LinearLayout>(R.id.deviceContainer)
                // Resource 0 clears the background when the row loses selection.
                deviceContainer.setBackgroundResource(if (selected) R.drawable.silk_cast_device_back else 0)
            } catch (e: Exception) {
                Util.log("Problem in ActiveDevicePresenter => setSelected => $e")
            }
        }

        init {
            try {
                LayoutInflater.from(context).inflate(R.layout.silk_cast_device_active, this, true)
                val titleView = findViewById<TextView>(R.id.name)
                Helper.setFont(activity, titleView, FontName.ONLY_BOLD)

                // Focusable even in touch mode, so the row can take focus from both the remote and
                // touch input.
                isFocusable = true
                isFocusableInTouchMode = true

                nextFocusRightId = id
                nextFocusLeftId = id
            } catch (e: Exception) {
                Util.log("Problem in ActiveDevicePresenter => init => $e")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context
        val view = DeviceView(context, null, 0)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        try {
            // A foreign holder or a non-Pairings item throws ClassCastException. It is caught and
            // logged, and the row keeps its earlier content.
            val deviceView = viewHolder?.view as ActiveDevicePresenter.DeviceView
            deviceView.itemData = item as Pairings
            val deviceName = deviceView.findViewById<View>(R.id.name) as TextView
            deviceName.text = item.device
        } catch (e: Exception) {
            Util.log("Problem in ActiveDevicePresenter => onBindViewHolder => $e")
        }
    }

    /**
     * Nothing is released, so the view keeps its last itemData until it is bound again.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
