/*
 * Shows a registration screen on a TV whose main content is a QR code for a language-specific
 * registration URL on the profile site. onCreate sets fonts on the shared registration layout and
 * makes this activity click and focus listener for the back and skip buttons, keeping the layout's
 * own title. The selector lines are sized in onWindowFocusChanged and animated in onFocusChange.
 * Each onResume refocuses the back button and rebuilds the QR. Skip marks the session as skipped
 * and opens MainActivity.
 */
package com.priletra.android.generic.tv.app.authorisation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam
import com.priletra.android.tools.Util
import com.priletra.android.tools.config.AppConfig

import net.glxn.qrgen.android.QRCode

class Registration : Activity(), View.OnClickListener, View.OnFocusChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.setDensity(this@Registration)
        setContentView(R.layout.registration)
        Helper.setFont(this@Registration, findViewById(R.id.authTitle), FontName.ONLY_BOLD)
        Helper.setFont(this@Registration, findViewById(R.id.backText), FontName.ONLY_BOLD)
        Helper.setFont(this@Registration, findViewById(R.id.skipText), FontName.ONLY_BOLD)
        Helper.setFont(this@Registration, findViewById(R.id.webAuthorisationLink), FontName.NBAKADEMIEGEO_BOLD)
        Helper.setFont(this@Registration, findViewById(R.id.webAuthorisationLinkText0), FontName.NBAKADEMIEGEO_REGULAR)
        Helper.setFont(this@Registration, findViewById(R.id.webAuthorisationLinkText1), FontName.NBAKADEMIEGEO_REGULAR)
        findViewById<LinearLayout>(R.id.back).onFocusChangeListener = this
        findViewById<LinearLayout>(R.id.skip).onFocusChangeListener = this
        findViewById<LinearLayout>(R.id.skip).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.back).setOnClickListener(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Widths are copied once the window has focus, when the buttons have been measured;
        // requestLayout applies the new line widths.
        findViewById<View>(R.id.skipSelectorLine).layoutParams.width = findViewById<LinearLayout>(R.id.skip).width
        findViewById<View>(R.id.skipSelectorLine).requestLayout()
        findViewById<View>(R.id.backSelectorLine).layoutParams.width = findViewById<LinearLayout>(R.id.back).width
        findViewById<View>(R.id.backSelectorLine).requestLayout()
    }

    override fun onResume() {
        super.onResume()

        findViewById<LinearLayout>(R.id.back).requestFocus()
        val lang = Helper.getAppLang(this@Registration, "ge")

        // The full path and query are built here: "ge" or "ka", in any case, yields the profile
        // URL plus "/ka/registration?without_wrapper=true", and "en" yields the profile URL plus
        // "/en/registration?without_wrapper=true".
        val url = if (lang.equals("ge", ignoreCase = true) || lang.equals("ka", ignoreCase = true)) {
            AppConfig.getProfileUrl() + "/ka/registration?without_wrapper=true"
        } else AppConfig.getProfileUrl() + "/" + lang + "/registration?without_wrapper=true"
        generateQR(url)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> onBackPressed()
            R.id.skip -> skip()
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (v?.id) {
            R.id.back -> if (hasFocus) {
                // The back line slides in from the right by its own width over 300 ms; when focus
                // is lost it is hidden at once.
                findViewById<View>(R.id.backSelectorLine).translationX = findViewById<View>(R.id.backSelectorLine).layoutParams.width.toFloat()
                findViewById<View>(R.id.backSelectorLine).visibility = View.VISIBLE
                findViewById<View>(R.id.backSelectorLine).animate().translationX(0f).setDuration(300L).start()
            } else findViewById<View>(R.id.backSelectorLine).visibility = View.INVISIBLE
            R.id.skip -> if (hasFocus) {
                // The negative offset makes the skip line slide in from the left.
                findViewById<View>(R.id.skipSelectorLine).translationX = -findViewById<View>(R.id.skipSelectorLine).layoutParams.width.toFloat()
                findViewById<View>(R.id.skipSelectorLine).visibility = View.VISIBLE
                findViewById<View>(R.id.skipSelectorLine).animate().translationX(0f).setDuration(300L).start()
            } else findViewById<View>(R.id.skipSelectorLine).visibility = View.INVISIBLE
        }
    }

    private fun generateQR(url: String) {
        val dim = Util.dpToPixel(this, 210.0f).toInt()

        Util.log("Generating QR from url: $url")

        // The label is fixed text that is not derived from url, so it stays the same whatever
        // language the QR encodes.
        findViewById<TextView>(R.id.webAuthorisationLink).text = "tvportal.example/register"

        // The QR encodes the URL exactly as built in onResume, with scheme and query included, at
        // 210 dp per side converted to whole pixels.
        val myBitmap = QRCode.from(url)
            .withSize(dim, dim)
            .bitmap()
        findViewById<ImageView>(R.id.qr).setImageBitmap(myBitmap)
    }

    private fun skip() {
        // The skip flag is set first, then MainActivity starts; this activity stays on the back
        // stack because it is not finished.
        SessionServerParam.setSkipUser(true)
        startActivity(Intent(this@Registration, MainActivity::class.java))
    }

    /**
     * This is public so that code holding this activity can report a remote registration; it only
     * shows a toast message.
     */
    fun remoteRegistrationHappened() {
        Util.toast(this@Registration, "Remote login happened")
    }
}
