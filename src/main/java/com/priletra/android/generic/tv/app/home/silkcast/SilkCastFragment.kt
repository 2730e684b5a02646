/*
 * Shows a pairing token with a QR code for it, and slides between an intro panel and a list of
 * paired devices depending on whether SilkCast.pairDeviceList is empty. In onActivityCreated the
 * fragment places the child list fragment and computes the pixel offsets. Then onResume positions
 * the panels without animation, calls SilkCast.connect() and fills in the token and QR through
 * updateData. After that, updateData, addDevice and remove switch panels through animateUiChanges.
 * Every panel decision reads the shared SilkCast.pairDeviceList rather than the child fragment's
 * own list.
 */
package com.priletra.android.generic.tv.app.home.silkcast

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FAnalytics
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.networking.silkcast.SilkCast
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.PairData
import com.priletra.android.tools.base.Pairings
import com.priletra.android.tools.config.AppConfig
import net.glxn.qrgen.android.QRCode

class SilkCastFragment : Fragment() {

    /**
     * The delayed arrow toggles in animateUiChanges run 100 ms before this slide ends, so at 200
     * ms.
     */
    private val transAnimDuration = 300L // Translate from left to right
    private val otherItemsAnimDuration = 100L // Any other item
    /**
     * These offsets are pixel values set in onActivityCreated and stay 0 until then, so
     * isIntroVisible and the panel moves depend on that call having run.
     */
    private var translationX = 0f
    private var otherItemsTranslationX = 0f
    private var translationXIntro = 0f
    /**
     * A single child instance lives as long as this fragment, and list changes and focus are
     * passed on to it.
     */
    private var silkCastConnectedDeviceListFragment = SilkCastConnectedDeviceListFragment()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.silk_cast_kotlin, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The activity's fragment manager, not the child manager, places the list fragment, and
        // the transaction is added to the back stack.
        activity?.supportFragmentManager?.beginTransaction()?.addToBackStack(null)
                ?.replace(com.priletra.android.silk.tv.go.R.id.connectedDeviceListFragment,
                        silkCastConnectedDeviceListFragment,
                        "")?.commit()

        // 560 dp is both how far the device list slides off to the left and the intro's hidden
        // position, 30 dp is the small shift for secondary views, and 20 dp is the intro's resting
        // offset.
        translationX = Util.dpToPixel(activity, 560f)
        otherItemsTranslationX = Util.dpToPixel(activity, 30f)
        translationXIntro = Util.dpToPixel(activity, 20f)



        // Only ACTION_UP triggers anything, but inside MainActivity every key event returns true,
        // so keys other than center, enter, back and left are swallowed. Outside MainActivity it
        // returns false so normal handling applies.
        requireView().findViewById<TextView>(R.id.token)?.setOnKeyListener { v, keyCode, event ->
            if (activity !is MainActivity) {
                return@setOnKeyListener false
            } else {
                if (event?.action == KeyEvent.ACTION_UP) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> v.performClick()
                        KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_LEFT -> (activity as MainActivity).expandMenu()
                    }
                }
                return@setOnKeyListener true
            }
        }

        FAnalytics.cast()
        Util.log("Send Firebase Analytics => cast")
    }


    override fun onResume() {
        super.onResume()
        // The panels are set instantly on resume. With an empty list, the list sits off-screen
        // left and the intro sits at its 20 dp offset. Otherwise the list is at 0 and the intro is
        // pushed out by translationX.
        if (SilkCast.pairDeviceList.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.connectedDeviceListContainer).translationX = -translationX
            requireView().findViewById<FrameLayout>(R.id.connectedDeviceListFragment).translationX = -otherItemsTranslationX
            requireView().findViewById<RelativeLayout>(R.id.introContainer).translationX = translationXIntro
        } else {
            requireView().findViewById<LinearLayout>(R.id.connectedDeviceListContainer).translationX = 0f
            requireView().findViewById<RelativeLayout>(R.id.introContainer).translationX = translationX
        }
        SilkCast.connect()
        // If SilkCast.pairData is null, updateData returns without touching the views.
        updateData(SilkCast.pairData)
    }


    /**
     * Passing true animates back to the intro state and passing false animates to the device-list
     * state, with arrow and arrow2 swapped afterwards.
     */
    fun animateUiChanges(emptyList: Boolean = false) {

        if (emptyList) {
            requireView().findViewById<LinearLayout>(R.id.connectedDeviceListContainer).animate().translationX(-translationX).setDuration(transAnimDuration).start()
            requireView().findViewById<RelativeLayout>(R.id.introContainer).animate().translationX(translationXIntro).setDuration(transAnimDuration).start()
            requireView().findViewById<TextView>(R.id.info).animate().translationX(0f).setDuration(otherItemsAnimDuration).start()

            requireView().findViewById<FrameLayout>(R.id.connectedDeviceListFragment).animate().translationX(-otherItemsTranslationX).setDuration(otherItemsAnimDuration).start()
            requireView().findViewById<TextView>(R.id.token)?.requestFocus()
            // This runs 300 - 100 = 200 ms later and exits if the fragment's view has been
            // destroyed by then.
            Handler().postDelayed({
                val root = view ?: return@postDelayed
                Util.hide(root.findViewById<LinearLayout>(R.id.arrow))
                if (SilkCast.pairDeviceList.isNotEmpty()) Util.show(root.findViewById<LinearLayout>(R.id.arrow2))
            }, transAnimDuration.minus(100))
        } else {
            requireView().findViewById<FrameLayout>(R.id.connectedDeviceListFragment).requestFocus()
            requireView().findViewById<LinearLayout>(R.id.connectedDeviceListContainer).animate().translationX(0f).setDuration(transAnimDuration).start()
            requireView().findViewById<RelativeLayout>(R.id.introContainer).animate().translationX(translationX).setDuration(transAnimDuration).start()
            requireView().findViewById<TextView>(R.id.info).animate().translationX(otherItemsTranslationX).setDuration(otherItemsAnimDuration).start()
            requireView().findViewById<FrameLayout>(R.id.connectedDeviceListFragment).animate().translationX(0f).setDuration(otherItemsAnimDuration).start()
            Handler().postDelayed({
                val root = view ?: return@postDelayed
                if (SilkCast.pairDeviceList.isNotEmpty()) Util.show(root.findViewById<LinearLayout>(R.id.arrow))
                Util.hide(root.findViewById<LinearLayout>(R.id.arrow2))
            }, transAnimDuration.minus(100))
        }
    }

    private fun clearViews() {
        hideData()
    }


    /**
     * Focus goes into the device list when anything is paired, and to the token otherwise.
     */
    fun requestFocus() {
        if (SilkCast.pairDeviceList.isNotEmpty()) silkCastConnectedDeviceListFragment.focus()
        else requireView().findViewById<TextView>(R.id.token)?.requestFocus()
    }

    private fun hideData() {
        Util.hide(requireView().findViewById<CardView>(R.id.qrCardView))
        Util.hide(requireView().findViewById<TextView>(R.id.token))
    }

    @Synchronized
    fun updateData(pairData: PairData?) {
        if (pairData == null) return
        Util.log("update silk cast data " + pairData)
        generateQR(pairData.token)

        requireView().findViewById<TextView>(R.id.token).also { it.text = pairData.token }
        Util.show(requireView().findViewById<TextView>(R.id.token))

        Util.log("SilkCast.pairDeviceList => " + SilkCast.pairDeviceList.size)
        if (SilkCast.pairDeviceList.isNotEmpty()) {
            silkCastConnectedDeviceListFragment.updateData()

            requireView().findViewById<TextView>(R.id.token).also { it.isFocusable = false }
            requireView().findViewById<TextView>(R.id.token).also { it.isFocusableInTouchMode = false }

            // Inside this branch the list is non-empty, so the argument is false and the list
            // state is shown.
            animateUiChanges(SilkCast.pairDeviceList.isEmpty())
        } else {
            requireView().findViewById<TextView>(R.id.token).also { it.isFocusable = true }
            requireView().findViewById<TextView>(R.id.token).also { it.isFocusableInTouchMode = true }
            requireView().findViewById<TextView>(R.id.token)?.requestFocus()
        }
    }

    /**
     * Failures are only logged, so on an exception the QR card keeps whatever visibility it had
     * before.
     */
    private fun generateQR(token: String?) {
        try {
            val tokenURL = AppConfig.getSilkCastQrUrl() + token
            requireView().findViewById<TextView>(R.id.url).text = tokenURL.substring(tokenURL.indexOf("/") + 2, tokenURL.length)
            val qrSize = Util.dpToPixel(
                    activity,
                    240f
            ).toInt()
            Util.log("Generating QR from url: " + tokenURL + "   size of qr[" + qrSize + "]")
            val myBitmap = QRCode.from(tokenURL).withSize(qrSize, qrSize).bitmap()
            val myImage = requireView().findViewById<ImageView>(R.id.qr)
            myImage.setImageBitmap(myBitmap)
            Util.show(requireView().findViewById<CardView>(R.id.qrCardView))
        } catch (e: Exception) {
            Util.log("Problem in generateQR in SilkCastFragment: " + e)
        }
    }


    /**
     * The connection is dismissed and the token and QR are hidden only when connected with no
     * paired device. With devices paired, the connection stays open after leaving.
     */
    override fun onStop() {
        super.onStop()
        if (SilkCast.isConnected() && SilkCast.pairDeviceList.isEmpty()) {
            Util.log("Disconnecting from ui due to leaving silk cast fragment and no device is paired")
            SilkCast.dismiss()
            clearViews()
        }
    }

    /**
     * The panel chosen depends on SilkCast.pairDeviceList at this moment, not on the child list
     * that was just updated.
     */
    fun addDevice(newPairedDevice: Pairings) {
        silkCastConnectedDeviceListFragment.add(newPairedDevice)
        animateUiChanges(SilkCast.pairDeviceList.isEmpty())
    }

    fun refresh() {
        silkCastConnectedDeviceListFragment.refresh()
    }

    /**
     * The intro counts as visible at any position left of its hidden offset, including midway
     * through a slide. For example, 20 dp is below 560 dp.
     */
    fun isIntroVisible(): Boolean = requireView().findViewById<RelativeLayout>(R.id.introContainer).translationX < translationX


    /**
     * The token's focusability is restored and the intro brought back only when no device is left
     * after the removal.
     */
    fun remove(device: Pairings) {
        Util.log("Disconnecting device => $device")
        silkCastConnectedDeviceListFragment.remove(device)
        if (SilkCast.pairDeviceList.isEmpty()) {
            requireView().findViewById<TextView>(R.id.token).also { it.isFocusableInTouchMode = true }
            requireView().findViewById<TextView>(R.id.token).also { it.isFocusable = true }
            animateUiChanges(true)
        }
    }


}
