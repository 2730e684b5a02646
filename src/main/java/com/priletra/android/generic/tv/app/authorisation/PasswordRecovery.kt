/*
 * Shows a password-recovery screen on a TV by building a language-specific profile URL, drawing it
 * as a QR code and printing a shortened link next to it. onCreate reuses the registration layout,
 * retitles it, sets fonts and makes this activity both click and focus listener for the back and
 * skip buttons. onWindowFocusChanged sizes each selector line to its button, and onFocusChange
 * then slides those lines in or hides them. Each onResume focuses the back button and rebuilds the
 * QR, so a changed app language is picked up on return.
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

class PasswordRecovery : Activity(), View.OnClickListener, View.OnFocusChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.setDensity(this@PasswordRecovery)
        setContentView(R.layout.registration)
        val authTitle: TextView = findViewById(R.id.authTitle)
        Helper.setFont(this@PasswordRecovery, authTitle, FontName.ONLY_BOLD)
        // The shared layout is reused for recovery, so this screen has to replace the title text
        // itself.
        authTitle.text = Util.getStrFromRes(this@PasswordRecovery, R.string.passRecTitle)
        Helper.setFont(this@PasswordRecovery, findViewById(R.id.backText), FontName.ONLY_BOLD)
        Helper.setFont(this@PasswordRecovery, findViewById(R.id.skipText), FontName.ONLY_BOLD)
        Helper.setFont(this@PasswordRecovery, findViewById(R.id.webAuthorisationLink), FontName.NBAKADEMIEGEO_BOLD)
        Helper.setFont(this@PasswordRecovery, findViewById(R.id.webAuthorisationLinkText0), FontName.NBAKADEMIEGEO_REGULAR)
        Helper.setFont(this@PasswordRecovery, findViewById(R.id.webAuthorisationLinkText1), FontName.NBAKADEMIEGEO_REGULAR)
        findViewById<LinearLayout>(R.id.back).onFocusChangeListener = this
        findViewById<LinearLayout>(R.id.skip).onFocusChangeListener = this
        findViewById<LinearLayout>(R.id.skip).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.back).setOnClickListener(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // View widths are known only after layout, so the selector lines are sized here rather
        // than in onCreate; this runs on every window focus change, whether focus is gained or
        // lost.
        findViewById<View>(R.id.skipSelectorLine).layoutParams.width = findViewById<LinearLayout>(R.id.skip).width
        findViewById<View>(R.id.skipSelectorLine).requestLayout()
        findViewById<View>(R.id.backSelectorLine).layoutParams.width = findViewById<LinearLayout>(R.id.back).width
        findViewById<View>(R.id.backSelectorLine).requestLayout()
    }

    override fun onResume() {
        super.onResume()
        findViewById<LinearLayout>(R.id.back).requestFocus()

        // Both "ge" and "ka", in any case, map to the "/ka" path segment; any other code is
        // appended as it is, so "en" gives the profile URL plus "/en".
        val lang = Helper.getAppLang(this@PasswordRecovery, "ge")
        val url = if (lang.equals("ge", ignoreCase = true) || lang.equals("ka", ignoreCase = true)) {
            AppConfig.getProfileUrl() + "/ka"
        } else AppConfig.getProfileUrl() + "/" + lang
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
                // The back line starts shifted right by its own width, the value set in
                // onWindowFocusChanged, and slides to 0 over 300 ms; losing focus hides it at once
                // without animation.
                findViewById<View>(R.id.backSelectorLine).translationX = findViewById<View>(R.id.backSelectorLine).layoutParams.width.toFloat()
                findViewById<View>(R.id.backSelectorLine).visibility = View.VISIBLE
                findViewById<View>(R.id.backSelectorLine).animate().translationX(0f).setDuration(300L).start()
            } else findViewById<View>(R.id.backSelectorLine).visibility = View.INVISIBLE
            R.id.skip -> if (hasFocus) {
                // This mirrors the back case: the negative offset makes the skip line slide in
                // from the left.
                findViewById<View>(R.id.skipSelectorLine).translationX = -findViewById<View>(R.id.skipSelectorLine).layoutParams.width.toFloat()
                findViewById<View>(R.id.skipSelectorLine).visibility = View.VISIBLE
                findViewById<View>(R.id.skipSelectorLine).animate().translationX(0f).setDuration(300L).start()
            } else findViewById<View>(R.id.skipSelectorLine).visibility = View.INVISIBLE
        }
    }

    private fun generateQR(url: String) {
        // displayed link starts after the scheme's "//"
        var tmpbaseurl = url.indexOf("/")+2
        val baseurl = url.substring(tmpbaseurl,url.length)
        findViewById<TextView>(R.id.webAuthorisationLink).text = "$baseurl/recover"
        val dim = Util.dpToPixel(this, 210.0f).toInt()
        // The QR keeps the scheme and adds the query parameter, while the label above shows
        // neither.
        val qrUrl = "$url/recover?without_wrapper=true"

        Util.log("Generating QR from url: $qrUrl")

        // The bitmap is square, 210 dp per side after Util.dpToPixel, truncated to whole pixels.
        val myBitmap = QRCode.from(qrUrl)
            .withSize(dim, dim)
            .bitmap()
        findViewById<ImageView>(R.id.qr).setImageBitmap(myBitmap)
    }

    private fun skip() {
        // The skip flag is set before MainActivity starts; this activity is not finished, so going
        // back from MainActivity returns here.
        SessionServerParam.setSkipUser(true)
        startActivity(Intent(this@PasswordRecovery, MainActivity::class.java))
    }
}
