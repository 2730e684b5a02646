/*
 * Runs the TV sign-in screen, which offers two routes into MainActivity: typing a username and
 * password, or a remote login through a QR code. Typed credentials are checked for emptiness,
 * stored in UserServerParam with the password MD5-encoded, and then DataLoader.load(true) is
 * called. The remote route asks RemoteLoginManager for a code in onResume, draws it in generateQR,
 * and finishes through remoteLoginHappened or refreshes through remoteLoginCodeTimeOut. go() is
 * the shared exit: null opens MainActivity and a known error value shows a message. The processing
 * flag guards Skip and Next against repeated presses.
 */
package com.priletra.android.generic.tv.app.authorisation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout

import androidx.core.graphics.drawable.DrawableCompat

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.WelcomeScreen
import com.priletra.android.generic.tv.app.helper.FAnalytics
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam
import com.priletra.android.generic.tv.app.networking.http.UserServerParam
import com.priletra.android.generic.tv.app.networking.kotlin.DataLoader
import com.priletra.android.generic.tv.app.networking.kotlin.RemoteLoginManager
import com.priletra.android.tools.KeyboardUtils
import com.priletra.android.tools.Util
import com.priletra.android.tools.config.AppConfig

import kotlinx.android.synthetic.main.authorisation.*

import net.glxn.qrgen.android.QRCode

class Authorisation : Activity(), View.OnFocusChangeListener, View.OnClickListener, TextWatcher {

    /**
     * Set by Skip and Next before they act, so a second press is ignored while one is in progress;
     * it is cleared by failed validation, by the two handled errors in go(), and by onStop.
     */
    private var processing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView so the density set here is already in place when the layout
        // is inflated.
        Util.setDensity(this)
        setContentView(R.layout.authorisation)

        Helper.setFont(this, authTitle, FontName.ONLY_BOLD)
        Helper.setFont(this, nextText, FontName.ONLY_BOLD)
        Helper.setFont(this, passwordRecoveryText, FontName.NBAKADEMIEGEO_REGULAR)
        Helper.setFont(this, backText, FontName.ONLY_BOLD)
        Helper.setFont(this, skipText, FontName.ONLY_BOLD)
        Helper.setFont(this, webAuthorisationLink, FontName.NBAKADEMIEGEO_BOLD)
        Helper.setFont(this, username, FontName.NBAKADEMIEGEO_REGULAR)
        Helper.setFont(this, password, FontName.NBAKADEMIEGEO_REGULAR)

        nextText.onFocusChangeListener = this
        passwordRecoveryText.onFocusChangeListener = this
        back.onFocusChangeListener = this
        skip.onFocusChangeListener = this
        username.onFocusChangeListener = this
        password.onFocusChangeListener = this

        // Both fields share this activity as their TextWatcher, so any edit to either one hides
        // the error message.
        password.addTextChangedListener(this)
        username.addTextChangedListener(this)

        skip.setOnClickListener(this)
        back.setOnClickListener(this)
        nextText.setOnClickListener(this)
        passwordRecoveryText.setOnClickListener(this)
        passwordVisibility.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Requests a remote-login code on every resume, so returning to the screen starts the QR
        // flow again after onStop stopped the checker.
        RemoteLoginManager.retrieveRemoteLoginCode(this)

        KeyboardUtils.addKeyboardToggleListener(this  ){ isShown->
            if (isShown){
                // With the default 130dp, the form moves up by 130dp converted to pixels for this
                // screen's density, so the fields stay visible above the keyboard.
                mainAuthLayout.translationY = -Util.dpToPixel(this,SOFTWARE_KEYBOARD_TRANSLATION )
            }else{
                mainAuthLayout.translationY = 0f
            }
        }

        // onStop resets both icon tints, but focus may not change on return, so the focused
        // field's icon is re-tinted here.
        if(window.currentFocus?.id == R.id.username){
            DrawableCompat.setTint(userIcon.drawable, Util.getColorFromRes(this,R.color.welcomeScreenText))
        }else if(window.currentFocus?.id == R.id.password){
            DrawableCompat.setTint(passwordIcon.drawable, Util.getColorFromRes(this,R.color.welcomeScreenText))
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Sizes each selector line to its button's measured width, which is only known after
        // layout; the width also sets where the slide-in animation starts.
        skipSelectorLine.layoutParams.width =skip.width
        skipSelectorLine.requestLayout()

        backSelectorLine.layoutParams.width =back.width
        backSelectorLine.requestLayout()
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when(v?.id){
            R.id.nextText -> {
                if(hasFocus){
                    nextText.setTextColor(Util.getColorFromRes(this,R.color.authTextSelected))
                    Util.hideKeyboard(this, password.windowToken)
                }else{
                    nextText.setTextColor(Util.getColorFromRes(this,R.color.tvWhite))
                }
            }

            R.id.passwordRecoveryText -> {
                if(hasFocus){
                    passwordRecoveryText.setTextColor(Util.getColorFromRes(this,R.color.authTextSelected))
                }else{
                    passwordRecoveryText.setTextColor(Util.getColorFromRes(this,R.color.tvWhite))
                }
            }

            R.id.skip -> {
                if(hasFocus){
                    // The line starts one full width to the left (a width of 120px starts at -120)
                    // and slides to 0 over 300ms.
                    skipSelectorLine.translationX = (-skipSelectorLine.layoutParams.width).toFloat()
                    skipSelectorLine.visibility = View.VISIBLE
                    skipSelectorLine.animate().translationX(0f).setDuration(300).start()
                }else{
                    skipSelectorLine.visibility = View.INVISIBLE
                }
            }

            R.id.back -> {
                if(hasFocus){
                    // Mirrors the Skip line but starts one width to the right, so it slides in
                    // from the right.
                    backSelectorLine.translationX = backSelectorLine.layoutParams.width.toFloat()
                    backSelectorLine.visibility = View.VISIBLE
                    backSelectorLine.animate().translationX(0f).setDuration(300).start()
                }else{
                    backSelectorLine.visibility = View.INVISIBLE
                }
            }

            R.id.username -> {
                if(hasFocus){
                    username.setBackgroundResource(R.drawable.auth_edit_text_back_selected)
                    DrawableCompat.setTint(userIcon.drawable, Util.getColorFromRes(this,R.color.welcomeScreenText))
                }else{
                    username.setBackgroundResource(R.drawable.auth_edit_text_back)
                    DrawableCompat.setTint(userIcon.drawable, Util.getColorFromRes(this,R.color.authorisationEditTextIcon))
                }
            }

            R.id.password -> {
                if(hasFocus){
                    password.setBackgroundResource(R.drawable.auth_edit_text_back_selected)
                    DrawableCompat.setTint(passwordIcon.drawable, Util.getColorFromRes(this,R.color.welcomeScreenText))
                }else{
                    password.setBackgroundResource(R.drawable.auth_edit_text_back)
                    DrawableCompat.setTint(passwordIcon.drawable, Util.getColorFromRes(this,R.color.authorisationEditTextIcon))
                }
            }
        }
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.skip -> {
                if(processing){
                    return
                }
                processing = true

                // Stops remote-login polling, marks the session as a skipped user and exits
                // through go(null), which opens MainActivity.
                RemoteLoginManager.stopChecker()
                SessionServerParam.setSkipUser(true)
                go(null)
            }

            R.id.back -> {
                RemoteLoginManager.stopChecker()
                onBackPressed()
            }

            R.id.passwordRecoveryText -> {
                RemoteLoginManager.stopChecker()
                startActivity(Intent(this, PasswordRecovery::class.java))
            }

            R.id.passwordVisibility -> {
                showHidePassword()
            }

            R.id.nextText -> {
                if(processing){
                    return
                }
                processing = true

                // Checks run in a fixed order: both fields empty, then username only, then
                // password only. Each failure shows its own message and clears processing so Next
                // can be pressed again.
                if(Util.isEmptyOrNull(username.text.toString()) && Util.isEmptyOrNull(password.text.toString())){
                    error(true, Util.getStrFromRes(this, R.string.emptyFields))
                    processing = false
                    return
                }

                if(Util.isEmptyOrNull(username.text.toString())){
                    error(true, Util.getStrFromRes(this, R.string.emptyUsername))
                    processing = false
                    return
                }

                if(Util.isEmptyOrNull(password.text.toString())){
                    error(true, Util.getStrFromRes(this, R.string.emptyPassword))
                    processing = false
                    return
                }

                Util.log("Credentials: user["+username.text.toString()+"]")

                UserServerParam.setUserName(username.text.toString())
                // Only the MD5 encoding of the password is kept in UserServerParam.
                UserServerParam.setPassword(Util.getMD5Encode((password.text.toString())))

                // The outcome is not handled in this method; processing stays set until go()
                // receives a handled error or onStop runs.
                DataLoader.load(true)
            }
        }
    }

    private fun showHidePassword() {
        try {
            // When the password is hidden, it is shown and the icon becomes eye_off; when it is
            // shown, it is hidden and the icon becomes eye_on.
            if(password != null) {
                if (Util.isPasswordVisible(password)) {
                    Util.hidePassword(password)
                    passwordVisibility.setImageResource(R.drawable.eye_on)
                } else {
                    Util.showPassword(password)
                    passwordVisibility.setImageResource(R.drawable.eye_off)
                }
                password?.let {
                    val s = it.text.toString()
                    if (Util.isEmptyOrNull(s)) {
                        return
                    }
                    // Puts the cursor back at the end of the text after the toggle; this step is
                    // skipped for empty text.
                    password.setSelection(s.length)
                }
            }
        } catch (ex: Exception) {
            // Any exception from the toggle is logged rather than thrown.
            Util.log("Problem in showHidePassword => $ex", Util.LogType.ERROR)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, WelcomeScreen is opened explicitly.
        startActivity(Intent(this, WelcomeScreen::class.java))
    }

    override fun onStop() {
        super.onStop()
        RemoteLoginManager.stopChecker()
        // Cleared here so Skip and Next work again when the screen comes back.
        processing = false

        DrawableCompat.setTint(userIcon.drawable, Util.getColorFromRes(this,R.color.authorisationEditTextIcon))
        DrawableCompat.setTint(passwordIcon.drawable, Util.getColorFromRes(this,R.color.authorisationEditTextIcon))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        Util.hide(error)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        Util.hide(error)
    }

    override fun afterTextChanged(s: Editable?) {
        Util.hide(error)
    }

    fun generateQR(code: String) {
        // Kotlin's replace swaps every occurrence of "api" in the configured URL for the code, not
        // just the first one.
        val url = AppConfig.getRemoteLoginUrl().replace("api", code)
        Util.log("Generating QR from url: " +url)
        webAuthorisationLink.text = url.substring(8)
        // The QR bitmap is square, 210dp on each side converted to pixels.
        val size = Util.dpToPixel(this, 210f).toInt()
        val qrCode = QRCode.from(url).withSize(size, size).bitmap()
        qr.setImageBitmap(qrCode)
        // Code checking starts only after the QR for this code has been drawn.
        RemoteLoginManager.startCodeCheck(this)
    }

    fun go(error: UserServerParam.Error?) {
        // Successfully logged in
        if(error == null) {
            error(false, null)
            startActivity(Intent(this, MainActivity::class.java))
            return
        }

        Util.log("login error => "+error)
        // Any other error value is only logged; processing stays set and no message is shown.
        when {
            error === UserServerParam.Error.INCORRECT_CREDENTIALS -> {
                processing = false
                error(true, Util.getStrFromRes(this, R.string.incorrectCredentials))
            }

            error === UserServerParam.Error.SESSION_OVERLOAD -> {
                processing = false
                error(true, Util.getStrFromRes(this, R.string.sessionOverload))
            }
        }
    }

    /**
     * Unlike go(), this shows the message without clearing processing.
     */
    fun incorrectCredentials() {
        error(true, Util.getStrFromRes(this, R.string.incorrectCredentials))
    }

    fun shoErrorMessage() {
        error(true, Util.getStrFromRes(this, R.string.someProblem))
    }

    fun remoteLoginHappened() {
        Util.log("go")
        // Stores the remote credentials key under "CREDENTIALS_KEY", marks the user as logged in
        // and clears the stored password before exiting through go(null).
        Util.add(this, "CREDENTIALS_KEY", RemoteLoginManager.credentialsKey)
        UserServerParam.setIsLoggedIn(true)
        UserServerParam.setPassword(null)
        FAnalytics.remoteLogin()    // Send Firebase Analytics
        Util.log("Send Firebase Analytics => remoteLogin")
        go(null)
    }

    fun remoteLoginCodeTimeOut() {
        // Fetches a fresh code the same way onResume does.
        RemoteLoginManager.retrieveRemoteLoginCode(this)
    }

    private fun error(show: Boolean, text: String?) {
        // The error view and the username field share one layout, so showing the message pushes
        // the username below it with a 10dp margin. Hiding the message removes that rule and
        // restores a 55dp top margin. Assigning the params back at the end applies the change.
        val params: RelativeLayout.LayoutParams = username.layoutParams as RelativeLayout.LayoutParams
        if(show){
            params.addRule(RelativeLayout.BELOW, R.id.error)
            params.topMargin = resources.getDimensionPixelSize(R.dimen.margin_10dp)
            error.text = text
            error.visibility = View.VISIBLE
        }else{
            error.visibility = View.GONE
            params.removeRule(RelativeLayout.BELOW)
            params.topMargin = resources.getDimensionPixelSize(R.dimen.margin_55dp)
        }
        username.layoutParams = params
    }
}
