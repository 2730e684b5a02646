/*
 * Manages one network error dialog across the app in a companion field. showNetworkError does
 * nothing while a dialog is already visible or while the activity is not in the foreground.
 * hideNetworkError replaces the field with the result of Util.clearDialog.
 */
package com.priletra.android.generic.tv.app.helper

import android.annotation.SuppressLint
import android.app.Dialog
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.priletra.android.generic.tv.app.R
import com.priletra.android.tools.Util

class HelperK {
    companion object {

        /**
         * This static field holds a dialog tied to an activity until hideNetworkError replaces it.
         */
        @SuppressLint("StaticFieldLeak")
        private var networkErrorDialog: Dialog? = null

        fun showNetworkError(activity: FragmentActivity) {
            // This check prevents stacking a second dialog over one that is already visible.
            if (networkErrorDialog?.isShowing == true) {
                return
            }

            if (!Util.isForeground(activity)) {
                return
            }

            networkErrorDialog = Util.create(
                activity,
                false,
                true,
                true,
                R.layout.live_tv_system_info_dialog
            )
            val info = networkErrorDialog?.findViewById<TextView>(R.id.info) as TextView
            Helper.setFont(activity, info, FontName.NBAKADEMIEGEO_BOLD)
            info.setText(R.string.networkError)
            networkErrorDialog?.show()
        }

        fun hideNetworkError() {
            // Only a dialog known to be hidden returns early; a null field still goes on to
            // clearDialog.
            if (networkErrorDialog?.isShowing == false) {
                return
            }

            networkErrorDialog = Util.clearDialog(networkErrorDialog)
        }
    }
}
