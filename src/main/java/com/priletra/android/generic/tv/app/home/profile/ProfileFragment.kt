/*
 * Shows the signed-in user's profile screen. It places a ProfileRowsFragment in the profileData
 * container and gives that fragment a reference back to this one. Beside it sits one panel that
 * shows one of three states: the QR card with the account text, a WebView with the terms page, or
 * a logout confirmation with yes/no buttons. Calls to qr, termsAndConditions and logOut switch
 * between these states. Pressing yes sends a logout request, clears cached channel, VOD and
 * history data and stored credentials, then opens WelcomeScreen and finishes the activity.
 */
package com.priletra.android.generic.tv.app.home.profile

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.WelcomeScreen
import com.priletra.android.generic.tv.app.helper.FAnalytics
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.FavChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.generic.tv.app.networking.http.ServerSignal
import com.priletra.android.generic.tv.app.networking.http.UserServerParam
import com.priletra.android.generic.tv.app.networking.http.VodServerParam
import com.priletra.android.tools.Util
import com.priletra.android.tools.Util.get
import com.priletra.android.tools.Util.getColorFromRes
import com.priletra.android.tools.Util.getStrFromRes
import com.priletra.android.tools.Util.log
import com.priletra.android.tools.Util.remove
import com.priletra.android.tools.config.AppConfig
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class ProfileFragment : Fragment(), View.OnFocusChangeListener, View.OnClickListener, View.OnKeyListener {
    /**
     * Read only in onActivityCreated, where it is passed on to the new rows fragment.
     * selectUserPackage() therefore has to be called before that point to have any effect. onStop
     * clears it so a later re-creation does not select the package again.
     */
    private var selectUserPackage = false
    /**
     * Assigned in onActivityCreated. onKey, onClick and requestFocus access it, so calling them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var profileRowsFragment: ProfileRowsFragment
    // Picasso holds targets weakly; this keeps the pending QR target reachable until it completes.
    private var qrTarget: Target? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.profile_fragment_kotlin, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Applies the stored language, or the default from resources, before any localized text is
        // set on this screen.
        Util.initLang(activity, Util.get(activity, "APP_LANGUAGE", Util.getStrFromRes(activity, R.string.defaultLanguage)))
        val ft = activity?.supportFragmentManager?.beginTransaction()
        // The replace transaction goes onto the back stack, so a back press reverses it.
        ft?.addToBackStack(null)
        profileRowsFragment = ProfileRowsFragment()

        // The flag has to be forwarded before the commit below, while the rows fragment is still
        // being set up here.
        if(selectUserPackage)
            profileRowsFragment.selectUserPackage()
        profileRowsFragment.profileFragment = this
        ft?.replace(R.id.profileData, profileRowsFragment, "")?.commit()

        // A transparent background lets the layout behind show through the WebView.
        view?.findViewById<WebView>(R.id.webView)?.setBackgroundColor(Color.TRANSPARENT)
        // The yes and no buttons share the same focus, click and key listeners; onClick tells them
        // apart by view id.
        view?.findViewById<TextView>(R.id.no)?.onFocusChangeListener = this
        view?.findViewById<TextView>(R.id.yes)?.onFocusChangeListener = this
        view?.findViewById<TextView>(R.id.no)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.yes)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.no)?.setOnKeyListener(this)
        view?.findViewById<TextView>(R.id.yes)?.setOnKeyListener(this)
        Helper.setFont(activity, view?.findViewById<TextView>(R.id.yes) as TextView, FontName.ONLY_BOLD)
        Helper.setFont(activity, view?.findViewById<TextView>(R.id.no) as TextView, FontName.ONLY_BOLD)
        Helper.setFont(activity, view?.findViewById<TextView>(R.id.info) as TextView, FontName.ONLY_BOLD)
        Helper.setFont(activity, view?.findViewById<TextView>(R.id.qrProfileText) as TextView, FontName.ONLY_BOLD)

        FAnalytics.profile()
        log("Send Firebase Analytics => profile")
    }

    /**
     * Pressing D-pad up on yes or no sends focus back to the rows and consumes the event. The
     * event action is not checked, so both press and release are consumed. All other keys return
     * false and are handled normally.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?) = if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
        profileRowsFragment.requestFocus()
        true
    } else {
        false
    }

    /**
     * Texts are set again on every resume so they follow any language change. Calling qr also
     * resets the panel to the QR state each time.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<TextView>(R.id.qrProfileText)?.text =
            "${UserServerParam.getAccount()?.userName}\n\n${UserServerParam.getAccount()?.fullName}"
        view?.findViewById<TextView>(R.id.yes)?.text = getStrFromRes(activity, R.string.yes)
        view?.findViewById<TextView>(R.id.no)?.text = getStrFromRes(activity, R.string.no)
        view?.findViewById<TextView>(R.id.info)?.text = getStrFromRes(activity, R.string.logoutConfirmation)

        qr(UserServerParam.getAccount()!!.iconUrl)

        // The stored language code becomes the path segment of the terms URL, and "ge" is mapped
        // to "ka". For example, a stored "ge" loads "<profile url>/ka/terms/".
        var appLanguage = get(activity, "APP_LANGUAGE", null)
        if (appLanguage == null)
            appLanguage = getStrFromRes(activity, R.string.defaultLanguage)
        if (appLanguage == "ge")
            appLanguage = "ka"
        val newVal = "${AppConfig.getProfileUrl()}/$appLanguage/terms/"
        // With a WebViewClient set, links open inside this WebView rather than being handed to
        // another app. The page loads here even though qr has just hidden the view;
        // termsAndConditions only makes it visible.
        view?.findViewById<WebView>(R.id.webView)?.webViewClient = WebViewClient()
        view?.findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
        view?.findViewById<WebView>(R.id.webView)?.loadUrl(newVal)
    }

    /**
     * Focused buttons get the primary colour and unfocused ones get white. The cast assumes only
     * the yes and no TextViews are registered.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        (v as TextView).setTextColor(getColorFromRes(activity, if (hasFocus) R.color.primary else R.color.tvWhite))
    }

    override fun onClick(v: View?) {
        // "no" hides the confirmation and returns focus to the rows without changing any state.
        if(v?.id == com.priletra.android.silk.tv.go.R.id.no){
            view?.findViewById<RelativeLayout>(R.id.logoutConfirmation)?.visibility = View.GONE
            profileRowsFragment.requestFocus()
        }
        else if(v?.id == com.priletra.android.silk.tv.go.R.id.yes){
            // The logout request is queued first, and then local state is wiped.
            NetworkTask.exec(UserServerParam(activity, ServerSignal.LOGOUT_USER), true)
            ChannelsServerParam.getChannels().clear()
            ChannelsServerParam.dataLoaded = false
            AmediatekaServerParam.getVodList().clear()
            AmediatekaServerParam.dataLoaded = false
            remove(activity, "CREDENTIALS_KEY")
            remove(activity, "USER_CREDENTIALS_TMP")
            remove(activity, "SILK_ID_KEY")
            FavChannelsServerParam.getHistoryInfo().clear()
            // vodPref is cleared on each history entry before the list is emptied, so any other
            // code still holding those entries sees null.
            AmediatekaServerParam.getHistory().forEach {
                it.vodPref = null
            }
            AmediatekaServerParam.getHistory().clear()
            VodServerParam.getHistory().clear()
            val intent = Intent(activity, WelcomeScreen::class.java)
            UserServerParam.setIsLoggedIn(false)
            // The WelcomeScreen is told to exit on back press, and finish() removes this activity,
            // so back cannot return to the profile screen.
            intent.putExtra("KEY_EXIT_ON_BACKPRESS", true)
            UserServerParam.setPassword(null)
            startActivity(intent)
            activity?.finish()
        }
    }

    /**
     * Only takes effect if called before onActivityCreated; see the field above.
     */
    fun selectUserPackage() {
        selectUserPackage = true
    }

    override fun onStop() {
        super.onStop()
        selectUserPackage = false
    }

    /**
     * Each panel method sets all four views, so whichever state was showing before is hidden. The
     * terms page itself was already loaded in onResume.
     */
    fun termsAndConditions(){
        view?.findViewById<CardView>(R.id.qrCardView)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.qrProfileText)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.logoutConfirmation)?.visibility = View.GONE
        view?.findViewById<WebView>(R.id.webView)?.visibility = View.VISIBLE
    }

    /**
     * If the account already holds an icon bitmap, it is shown directly and url is ignored.
     * Otherwise Picasso loads url, and on success the bitmap is shown and cached on the account so
     * later calls skip the download. On failure nothing is cached, so the next call tries again.
     */
    fun qr(url: String) {
        if(UserServerParam.getAccount().icon != null) {
            view?.findViewById<ImageView>(R.id.qr)?.setImageBitmap(UserServerParam.getAccount().icon)
        }
        else {
            val target = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    if (bitmap != null) {
                        view?.findViewById<ImageView>(R.id.qr)?.setImageBitmap(bitmap)
                    }
                    // The bitmap is stored even when it is null.
                    UserServerParam.getAccount()?.icon = bitmap
                }

                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
            }
            qrTarget = target
            Picasso.get().load(url).noFade().into(target)
        }
        view?.findViewById<WebView>(R.id.webView)?.visibility = View.GONE
        view?.findViewById<CardView>(R.id.qrCardView)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.qrProfileText)?.visibility = View.VISIBLE
        view?.findViewById<RelativeLayout>(R.id.logoutConfirmation)?.visibility = View.GONE
    }

    /**
     * Shows only the yes/no confirmation; focus is not moved here, and selectNo can be used for
     * that.
     */
    fun logOut() {
        view?.findViewById<WebView>(R.id.webView)?.visibility = View.GONE
        view?.findViewById<CardView>(R.id.qrCardView)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.qrProfileText)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.logoutConfirmation)?.visibility = View.VISIBLE
    }

    /**
     * Hands focus to the rows fragment; it requires onActivityCreated to have run.
     */
    fun requestFocus() {
        profileRowsFragment.requestFocus()
    }

    fun selectNo() {
        view?.findViewById<TextView>(R.id.no)?.requestFocus()
    }

    fun selectWeb() {
        view?.findViewById<WebView>(R.id.webView)?.requestFocus()
    }
}
