/*
 * Shows the TV app's welcome screen, where the user picks sign in, registration, guest access or
 * the interface language. onCreate loads the stored language and applies it, then builds the
 * layout. When AppConfig does not disable SilkId, it also rewrites labels and moves the buttons.
 * The activity itself is the one focus listener and click listener for every button: focus
 * restyles the button, and clicks open another activity or switch language. A language switch
 * saves the choice, sends a server request, shows a non-cancelable progress dialog for 1.5
 * seconds, then recreates the activity so onCreate runs again in the new language.
 */
package com.priletra.android.generic.tv.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.priletra.android.generic.tv.app.authorisation.Authorisation
import com.priletra.android.generic.tv.app.authorisation.AuthorisationSilkId
import com.priletra.android.generic.tv.app.authorisation.Registration
import com.priletra.android.generic.tv.app.helper.FAnalytics
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.networking.http.LanguageServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.generic.tv.app.networking.http.ServerSignal
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam
import com.priletra.android.tools.Util
import com.priletra.android.tools.config.AppConfig

class WelcomeScreen: Activity(), View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Language code read from the "APP_LANGUAGE" preference; the code compares it with "ge" and
     * "en", and a language click replaces it with the clicked view's tag.
     */
    private lateinit var curLang: String
    /**
     * Kept as a field so the delayed runnable in geoClick and engClick can dismiss the dialog it
     * shows.
     */
    var progressBarDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When no language is stored, the defaultLanguage string resource is used; Util.initLang
        // runs before setContentView, so whatever it sets is in place when the layout inflates.
        curLang = Util.get(this, "APP_LANGUAGE", Util.getStrFromRes(this, R.string.defaultLanguage))
        Util.initLang(this, curLang)
        Util.setDensity(this)

        setContentView(R.layout.welcome_screen)

        setupViews()

        // If the login view has no layout params, wrap-content MarginLayoutParams are used
        // instead; the top-margin change below applies only to MarginLayoutParams.
        val loginLp = findViewById<LinearLayout>(R.id.login).layoutParams ?: ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The cast assumes the guest button's parent is a ConstraintLayout; any other parent type
        // makes it throw ClassCastException.
        val skipLp = (findViewById<LinearLayout>(R.id.guest)).layoutParams as ConstraintLayout.LayoutParams

        // With SilkId enabled the login button doubles as sign up, so the register button is hidden
        if (AppConfig.getDisableSilkId() == false) {
            // Only "ge" and "en" get replacement labels; any other code keeps the layout's own
            // strings.
            if (curLang == "ge") {
                findViewById<TextView>(R.id.text1).text = "შესვლა ან რეგისტრაცია"
                findViewById<TextView>(R.id.text2).text = "შეიყვანე ნომერი ან ელექტრონული ფოსტა"
                findViewById<TextView>(R.id.text6).text = "განაგრძე მომხმარებლის გარეშე"
            } else if (curLang == "en") {
                findViewById<TextView>(R.id.text1).text = "SIGN IN OR SIGN UP"
                findViewById<TextView>(R.id.text2).text = "Enter your number or emile"
            }

            if (loginLp is ViewGroup.MarginLayoutParams) {
                loginLp.topMargin = resources.getDimensionPixelSize(R.dimen.silkIdTopDimen)
                (findViewById<LinearLayout>(R.id.login)).layoutParams = loginLp
            }

            // Anchors the top of the guest button to the bottom of login, so guest follows login
            // directly once register is set to GONE.
            skipLp.topToBottom = findViewById<LinearLayout>(R.id.login).id
            (findViewById<LinearLayout>(R.id.guest)).layoutParams = skipLp

            (findViewById<LinearLayout>(R.id.register)).visibility = View.GONE
        }

        FAnalytics.appStarted()
        Util.log("Send Firebase Analytics => appStarted")

        // Highlights the active language's label in the progress-bar colour; a code other than
        // "ge" or "en" leaves both labels as the layout defines them.
        if (curLang == "ge") {
            ((findViewById<LinearLayout>(R.id.lang1)).getChildAt(0) as TextView).setTextColor(Util.getColorFromRes(this, R.color.progressBarProgressColor))
        } else if (curLang == "en") {
            ((findViewById<LinearLayout>(R.id.lang2)).getChildAt(0) as TextView).setTextColor(Util.getColorFromRes(this, R.color.progressBarProgressColor))
        }
    }

    /**
     * Connects the five buttons to this activity's listeners and sets fonts: bold for headings and
     * the two language labels, the regular font for secondary texts.
     */
    private fun setupViews() {
        (findViewById<LinearLayout>(R.id.login)).onFocusChangeListener = this
        (findViewById<LinearLayout>(R.id.login)).setOnClickListener(this)
        (findViewById<LinearLayout>(R.id.register)).onFocusChangeListener = this
        (findViewById<LinearLayout>(R.id.register)).setOnClickListener(this)
        (findViewById<LinearLayout>(R.id.guest)).onFocusChangeListener = this
        (findViewById<LinearLayout>(R.id.guest)).setOnClickListener(this)
        (findViewById<LinearLayout>(R.id.lang1)).onFocusChangeListener = this
        (findViewById<LinearLayout>(R.id.lang1)).setOnClickListener(this)
        (findViewById<LinearLayout>(R.id.lang2)).onFocusChangeListener = this
        (findViewById<LinearLayout>(R.id.lang2)).setOnClickListener(this)

        Helper.setFont(this, findViewById<TextView>(R.id.welcomeTex), FontName.ONLY_BOLD)
        Helper.setFont(this, findViewById<TextView>(R.id.text1), FontName.ONLY_BOLD)
        Helper.setFont(this, findViewById<TextView>(R.id.text2), FontName.NBAKADEMIEGEO_REGULAR)
        Helper.setFont(this, findViewById<TextView>(R.id.text3), FontName.ONLY_BOLD)
        Helper.setFont(this, findViewById<TextView>(R.id.text4), FontName.NBAKADEMIEGEO_REGULAR)
        Helper.setFont(this, findViewById<TextView>(R.id.text5), FontName.ONLY_BOLD)
        Helper.setFont(this, findViewById<TextView>(R.id.text6), FontName.NBAKADEMIEGEO_REGULAR)

        Helper.setFont(this, findViewById<TextView>(R.id.ge), FontName.ONLY_BOLD)
        Helper.setFont(this, findViewById<TextView>(R.id.en), FontName.ONLY_BOLD)
    }

    /**
     * Focus goes back to login on every resume, including after recreate, so D-pad navigation
     * starts there and onFocusChange highlights it.
     */
    override fun onResume() {
        super.onResume()
        (findViewById<LinearLayout>(R.id.login)).requestFocus()
        Util.log("WelcomeScreen is visible")
    }

    fun skip() {
        Util.log("skip was clicked")

        // Marks the session as a guest before MainActivity opens.
        SessionServerParam.setSkipUser(true)

        startActivity(Intent(this, MainActivity::class.java))
    }

    /**
     * On focus, language buttons get the lang_diselect background and show their second child; on
     * blur they only hide that child. Every other button swaps between the selected and normal
     * backgrounds and recolours its first child, which is cast to TextView. A null view or a
     * failed cast is caught and logged instead of crashing.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        try {
            if (hasFocus) {
                if (v?.id == findViewById<LinearLayout>(R.id.lang1).id || v?.id == findViewById<LinearLayout>(R.id.lang2).id) {
                    v.setBackgroundResource(R.drawable.welcome_screen_button_lang_diselect)
                    val childAt = (v as LinearLayout).getChildAt(1)
                    childAt.visibility = View.VISIBLE
                } else {
                    v?.setBackgroundResource(R.drawable.welcome_screen_button_selected)
                    val childAt = (v as LinearLayout).getChildAt(0) as TextView
                    childAt.setTextColor(Util.getColorFromRes(this, R.color.welcomeScreenButtonTextSelected))
                }
            } else {

                if (v?.id == findViewById<LinearLayout>(R.id.lang1).id || v?.id == findViewById<LinearLayout>(R.id.lang2).id) {
                    val childAt = (v as LinearLayout).getChildAt(1)
                    // INVISIBLE rather than GONE keeps the child's space, so the button does not
                    // resize as focus moves.
                    childAt.visibility = View.INVISIBLE
                } else {
                    v?.setBackgroundResource(R.drawable.welcome_screen_button)
                    val childAt = (v as LinearLayout).getChildAt(0) as TextView
                    childAt.setTextColor(Util.getColorFromRes(this, R.color.welcomeScreenButtonText))
                }
            }
        } catch (e: Exception) {
            Util.log("Problem while trying onFocusChange => $e")
        }
    }

    override fun onClick(v: View?) {

        // Ids are matched against the R class of com.priletra.android.silk.tv.go, not this
        // package's R; a null view matches no branch and the click is ignored.
        when (v?.id) {
            com.priletra.android.silk.tv.go.R.id.login -> {
                checkSilkId()
            }
            com.priletra.android.silk.tv.go.R.id.register -> {
                startActivity(Intent(this, Registration::class.java))
            }
            com.priletra.android.silk.tv.go.R.id.guest -> {
                skip()
            }
            com.priletra.android.silk.tv.go.R.id.lang1 -> {
                geoClick(v)
            }
            com.priletra.android.silk.tv.go.R.id.lang2 -> {
                engClick(v)
            }
        }
    }

    /**
     * SilkId sign-in opens only when SilkId is enabled and a proxy URL is set; a null or empty URL
     * falls back to the standard Authorisation screen.
     */
    private fun checkSilkId() {
        if (AppConfig.getDisableSilkId() == false && !AppConfig.getSILKIDProxyUrl().isNullOrEmpty())
            startActivity(Intent(this, AuthorisationSilkId::class.java))
        else
            startActivity(Intent(this, Authorisation::class.java))
    }

    private fun geoClick(v: View?) {

        ((findViewById<LinearLayout>(R.id.lang1)).getChildAt(0) as TextView)
            .setTextColor(Util.getColorFromRes(this, R.color.progressBarProgressColor))

        resetLanguageTextColors()

        // The clicked label is coloured after both labels were reset to white, so exactly one
        // language label is highlighted.
        val tv: TextView = (v as LinearLayout).getChildAt(0) as TextView
        tv.setTextColor(Util.getColorFromRes(this, R.color.progressBarProgressColor))

        // The language comes from the view's tag, which must be a String or the cast throws.
        curLang = v.tag as String

        // The code is saved before recreate, so onCreate reads the new language on its next pass.
        Util.add(this, "APP_LANGUAGE", curLang)
        Util.initLang(this, curLang)

        progressBarDialog = Util.create(this, false, true, false, R.layout.progress_bar_dialog)
        progressBarDialog?.setCancelable(false)
        progressBarDialog?.show()
        // The request is started while the dialog blocks input; the delayed recreate below runs on
        // its timer and does not wait for the answer.
        NetworkTask.exec(LanguageServerParam(this, ServerSignal.SET_LANGUAGE_RELOAD_CHANNELS))

        // For example, a click at t=0 dismisses the dialog and redraws the screen in the new
        // language at t=1.5 s.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                progressBarDialog!!.dismiss()
                recreate()
            }
        }, 1500L)
    }

    /**
     * Same steps as geoClick, reached from the lang2 button; the language again comes from the
     * view's tag, not from the button id.
     */
    private fun engClick(v: View?) {

        ((findViewById<LinearLayout>(R.id.lang2)).getChildAt(0) as TextView)
            .setTextColor(Util.getColorFromRes(this, R.color.progressBarProgressColor))

        resetLanguageTextColors()

        val tv: TextView = (v as LinearLayout).getChildAt(0) as TextView
        tv.setTextColor(Util.getColorFromRes(this, R.color.progressBarProgressColor))

        curLang = v.tag as String

        Util.add(this, "APP_LANGUAGE", curLang)
        Util.initLang(this, curLang)

        progressBarDialog = Util.create(this, false, true, false, R.layout.progress_bar_dialog)
        progressBarDialog?.setCancelable(false)
        progressBarDialog?.show()
        NetworkTask.exec(LanguageServerParam(this, ServerSignal.SET_LANGUAGE_RELOAD_CHANNELS))

        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                progressBarDialog!!.dismiss()
                recreate()
            }
        }, 1500L)
    }

    /**
     * Both labels are set to white so that only the label coloured afterwards stands out.
     */
    private fun resetLanguageTextColors() {

        ((findViewById<LinearLayout>(R.id.lang1)).getChildAt(0) as TextView)
            .setTextColor(Util.getColorFromRes(this, R.color.tvWhite))

        ((findViewById<LinearLayout>(R.id.lang2)).getChildAt(0) as TextView)
            .setTextColor(Util.getColorFromRes(this, R.color.tvWhite))
    }

    /**
     * Back on this screen exits the app: finishAffinity closes the task's activities, then the
     * process is killed, and any exception along the way is logged.
     */
    override fun onBackPressed() {
        try {
            finishAffinity()
            Process.killProcess(Process.myPid())
            System.exit(0)
        } catch (e: Exception) {
            Util.log("Problem, while exiting first page: $e")
        }
    }
}
