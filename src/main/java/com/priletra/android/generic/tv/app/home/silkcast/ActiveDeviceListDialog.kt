/*
 * Shows a top-anchored dialog with a transparent background at a given offset. The dialog hosts a
 * one-column list of connected paired devices so that a command can be sent to one of them. The
 * companion show() first removes any earlier instance found by tag. It then builds a fresh dialog,
 * gives it the command, the offset and a reference to itself, and shows it through a transaction
 * added to the back stack. Once the view exists, onViewCreated puts an ActiveDeviceListFragment
 * into the child container and hands it the command and that self-reference, so the list can
 * dismiss the dialog after a pick.
 */
package com.priletra.android.generic.tv.app.home.silkcast

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.priletra.android.generic.tv.app.R
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Command

class ActiveDeviceListDialog : DialogFragment() {
    /**
     * Self-reference set by show() and passed to the child list so a click there can dismiss this
     * dialog. It stays null if the dialog is created any other way.
     */
    var dialogFragment: ActiveDeviceListDialog? = null
    var command: Command? = null
    /**
     * Offsets written into the window attributes in onCreateView. With gravity TOP, y counts down
     * from the top edge of the screen.
     */
    var x: Int = 0
    var y: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return try {
            // Inflated without attaching. The deviceListFragment container in this layout later
            // receives the child list.
            val view = inflater.inflate(R.layout.silk_cast_active_device_list, container, false)
            val window = this.dialog?.window

            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.setGravity(Gravity.TOP)

                // The attributes are read, changed and then assigned back, and that assignment is
                // what applies the new x and y to the window.
                val params: WindowManager.LayoutParams = window.attributes
                params.x = x
                params.y = y
                window.attributes = params
            }

            view
        } catch (e: Exception) {
            Util.log("Problem in ActiveDeviceListDialog => onCreateView => $e")
            null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)

            // The child fragment manager ties the list's lifetime to this dialog.
            val childFragmentTransaction = this.childFragmentManager.beginTransaction()
            childFragmentTransaction.addToBackStack(null)

            // Both fields are set before commit. The list reads them only when an item is clicked.
            val segmentListFragment = ActiveDeviceListFragment()
            segmentListFragment.command = command
            segmentListFragment.dialogFragment = dialogFragment

            // replace clears anything already in the container, so only one list is ever shown
            // there.
            childFragmentTransaction.replace(R.id.deviceListFragment, segmentListFragment, "").commit()
        } catch (e: Exception) {
            Util.log("Problem in ActiveDeviceListDialog => onViewCreated => $e")
        }
    }

    companion object {
        /**
         * A null activity makes every step a no-op, and nothing is shown.
         */
        fun show(activity: FragmentActivity?, command: Command?, x: Int, y: Int) {
            try {
                val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
                // This tag matches the one passed to dialog.show below, so a second call replaces
                // the open dialog instead of stacking another.
                val activeDeviceListDialog = activity?.supportFragmentManager?.findFragmentByTag("activeDeviceListDialog")

                if (activeDeviceListDialog != null) {
                    fragmentTransaction?.remove(activeDeviceListDialog)
                }

                fragmentTransaction?.addToBackStack(null)

                if (fragmentTransaction != null) {
                    val dialog = ActiveDeviceListDialog()
                    dialog.command = command
                    dialog.x = x
                    dialog.y = y
                    dialog.dialogFragment = dialog
                    dialog.show(fragmentTransaction, "activeDeviceListDialog")
                }
            } catch (e: Exception) {
                Util.log("Problem in ActiveDeviceListDialog => show => $e")
            }
        }
    }
}
