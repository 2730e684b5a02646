/*
 * Shows a modal dialog explaining why a channel with a package cannot simply be played, and offers
 * the matching next step. show picks the message text in the saved app language, or in the default
 * language resource when none is stored. It then sets up exactly one branch of buttons from the
 * package state: purchase, authorisation, pay or a plain OK. The companion object also serves as
 * the focus listener for the two main buttons, sliding their labels in and out. Purchase and pay
 * both close the calling activity with RESULT_OK, while authorisation hands off to MainActivity.
 */
package com.priletra.android.generic.tv.app.helper

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Channel

class ChanPackageDialog {

    companion object : View.OnFocusChangeListener {
        fun show(activity: Activity, channel: Channel): Dialog? {
            // A channel without a package gets no dialog, and show falls through to return null.
            channel.`package`?.let {
                val dialog = Util.create(activity, false, true, true, R.layout.upsell_dialog_kotlin)

                // A null or empty stored value falls back to the defaultLanguage string resource.
                val language = Util.get(activity, "APP_LANGUAGE", null)
                val msg = it.getMessage(if (Util.isEmptyOrNull(language)) {
                    Util.getStrFromRes(activity, R.string.defaultLanguage)
                } else {
                    language
                })

                val info = dialog.findViewById<TextView>(R.id.info)
                info.text = msg
                Helper.setFont(activity, dialog.findViewById(R.id.info), FontName.NBAKADEMIEGEO_BOLD)

                // Both buttons share the companion's onFocusChange, which handles the two ids
                // differently by direction.
                dialog.findViewById<LinearLayout>(R.id.upsellAction).onFocusChangeListener = this
                dialog.findViewById<LinearLayout>(R.id.action).onFocusChangeListener = this

                Helper.setFont(activity, dialog.findViewById(R.id.upsellActionText), FontName.ONLY_BOLD)
                Helper.setFont(activity, dialog.findViewById(R.id.actionText), FontName.ONLY_BOLD)

                // The checks run in a fixed order. Purchase beats authorisation, which beats pay,
                // so a package that is both for purchase and needs authorisation shows only the
                // purchase button.
                if (it.isForPurchase) {
                    dialog.findViewById<TextView>(R.id.upsellActionText).text = Util.getStrFromRes(activity, R.string.purchase)
                    Util.show(dialog.findViewById(R.id.upsellAction))
                    Util.show(dialog.findViewById(R.id.action))

                    // The dialog is dismissed first because purchase finishes the host activity.
                    dialog.findViewById<LinearLayout>(R.id.upsellAction).setOnClickListener {
                        dialog.dismiss()
                        purchase(activity)
                    }
                    dialog.findViewById<LinearLayout>(R.id.upsellAction).requestFocus()
                } else if (it.authorisationNeeded()) {
                    dialog.findViewById<TextView>(R.id.upsellActionText).text = Util.getStrFromRes(activity, R.string.authorization)
                    Util.show(dialog.findViewById(R.id.upsellAction))
                    Util.show(dialog.findViewById(R.id.action))
                    // Unlike purchase, this click leaves the dialog open while the authorisation
                    // screen is opened.
                    dialog.findViewById<LinearLayout>(R.id.upsellAction).setOnClickListener {
                        login(activity)
                    }
                    dialog.findViewById<LinearLayout>(R.id.upsellAction).requestFocus()
                } else if (it.needsPay()) {
                    dialog.findViewById<TextView>(R.id.upsellActionText).text = Util.getStrFromRes(activity, R.string.pay)
                    Util.show(dialog.findViewById(R.id.upsellAction))
                    Util.show(dialog.findViewById(R.id.action))
                    dialog.findViewById<LinearLayout>(R.id.upsellAction).setOnClickListener {
                        pay(activity)
                    }
                    dialog.findViewById<LinearLayout>(R.id.upsellAction).requestFocus()
                } else {
                    Util.show(dialog.findViewById(R.id.okAction))
                    dialog.findViewById<LinearLayout>(R.id.okAction).setOnClickListener {
                        dialog.dismiss()
                    }
                    Util.hide(dialog.findViewById(R.id.action))
                    Helper.setFont(activity, dialog.findViewById(R.id.ok), FontName.ONLY_BOLD)
                    dialog.findViewById<LinearLayout>(R.id.okAction).requestFocus()
                }

                // This secondary button closes the dialog in every branch that shows it.
                dialog.findViewById<LinearLayout>(R.id.action).setOnClickListener {
                    dialog.dismiss()
                }

                dialog.show()

                // A non-null return means the dialog was created and shown; the caller may keep it
                // to dismiss later.
                return dialog
            }

            return null
        }

        /**
         * Reports RESULT_OK to the starting activity and closes this one. pay below does the same.
         */
        private fun purchase(activity: Activity) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }

        private fun login(activity: Activity) {
            MainActivity.toAuthorisationScreen(activity)
        }

        private fun pay(activity: Activity) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }

        // Slides the button's label in when focused; the "action" button slides from the opposite side.
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // The cast assumes the listener is only attached to LinearLayout buttons, as show
            // does.
            val container = v as LinearLayout
            // The label is taken to be the container's second child, index 1.
            val text = v.getChildAt(1)
            // The offset equals the container width, so the label starts fully outside it. For a
            // width of 300, the label starts at x=300, or at -300 for the action button, and
            // slides to 0 over 200 ms.
            var translation = container.measuredWidth.toFloat()
            if (container.id == com.priletra.android.silk.tv.go.R.id.action) {
                translation *= -1
            }

            if (hasFocus) {
                text.translationX = translation
                text.visibility = View.VISIBLE
                text.animate().translationX(0f).setDuration(200).start()
            } else {
                // On focus loss the label slides back out to the same offset but stays VISIBLE.
                text.animate().translationX(translation).setDuration(200).start()
            }
        }
    }
}
