/*
 * Builds the TV settings screen, where the user picks the app language and the first screen to
 * open, and can clear viewing history. onActivityCreated wires every row to this fragment as its
 * focus, click and (for four rows) key listener, then highlights the saved language and
 * first-screen choice read from stored preferences. onResume sets which rows are visible for the
 * current session state. Clicks come back through onClick, which either clears history, saves a
 * new language and starts a reload request, or saves a new first-screen item; onKey hands a left
 * press to MainActivity's side menu.
 */
package com.priletra.android.generic.tv.app.home.settings

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FAnalytics
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.home.vod.Vod
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.FavChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.LanguageServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.generic.tv.app.networking.http.ServerSignal
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam
import com.priletra.android.generic.tv.app.networking.http.UserServerParam
import com.priletra.android.tools.Util

/**
 * Acts as its own listener for every settings row, so each callback tells rows apart by view id or
 * by the row's tag.
 */
class SettingsFragment : Fragment(), View.OnFocusChangeListener, View.OnClickListener, View.OnKeyListener {

    /**
     * Set only when a language is clicked; the dialog is made non-cancelable there and kept here
     * so it stays reachable after onClick returns.
     */
    var progressBarDialog: Dialog? = null
    /**
     * Assigned in onActivityCreated and again on each language click; it holds the tag of the
     * chosen language row.
     */
    lateinit var curLang: String

    /**
     * Matches the default of 2 used when reading CONTENT_ITEM_VIEW, where 2 stands for the home
     * row.
     */
    var curContentItem = 2

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.settings_fragment_kotlin, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Shows the version label and the app's version name joined by two spaces.
        requireView().findViewById<TextView>(R.id.version).text = Util.getStrFromRes(
                requireActivity(),
                R.string.version
        ) + "  " + Util.getAppVersionName(requireActivity())
        Helper.setFont(requireActivity(), requireView().findViewById(R.id.logoText), FontName.ONLY_BOLD)
        Helper.setFont(requireActivity(), requireView().findViewById(R.id.version), FontName.ONLY_BOLD)
        Helper.setFont(requireActivity(), requireView().findViewById(R.id.langTitle), FontName.ONLY_BOLD)
        Helper.setFont(requireActivity(), requireView().findViewById(R.id.pageTitle), FontName.ONLY_BOLD)
        Helper.setFont(requireActivity(), requireView().findViewById(R.id.ge), FontName.ONLY_BOLD)
        Helper.setFont(requireActivity(), requireView().findViewById(R.id.en), FontName.ONLY_BOLD)
        Helper.setFont(requireActivity(), requireView().findViewById(R.id.homeText), FontName.ONLY_BOLD)
        Helper.setFont(requireActivity(), requireView().findViewById(R.id.silktvText), FontName.ONLY_BOLD)
        Helper.setFont(requireActivity(), requireView().findViewById(R.id.amediatekaText), FontName.ONLY_BOLD)
        Helper.setFont(requireActivity(), requireView().findViewById(R.id.vodText), FontName.ONLY_BOLD)
        Helper.setFont(requireActivity(), requireView().findViewById(R.id.favoriteText), FontName.ONLY_BOLD)
        Helper.setFont(requireActivity(), requireView().findViewById(R.id.clearAllHistoryText), FontName.ONLY_BOLD)

        // All eight rows share one focus listener, which toggles each row's second child as a
        // focus marker.
        requireView().findViewById<LinearLayout>(R.id.lang1).onFocusChangeListener = this
        requireView().findViewById<LinearLayout>(R.id.lang2).onFocusChangeListener = this
        requireView().findViewById<LinearLayout>(R.id.home).onFocusChangeListener = this
        requireView().findViewById<LinearLayout>(R.id.silktv).onFocusChangeListener = this
        requireView().findViewById<LinearLayout>(R.id.amediateka).onFocusChangeListener = this
        requireView().findViewById<LinearLayout>(R.id.vod).onFocusChangeListener = this
        requireView().findViewById<LinearLayout>(R.id.favorite).onFocusChangeListener = this
        requireView().findViewById<LinearLayout>(R.id.clearAllHistory).onFocusChangeListener = this

        requireView().findViewById<LinearLayout>(R.id.lang1).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.lang2).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.home).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.silktv).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.amediateka).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.vod).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.favorite).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.clearAllHistory).setOnClickListener(this)

        // Only these four rows get the key listener, so only from them does a left press open the
        // side menu.
        requireView().findViewById<LinearLayout>(R.id.lang1).setOnKeyListener(this)
        requireView().findViewById<LinearLayout>(R.id.silktv).setOnKeyListener(this)
        requireView().findViewById<LinearLayout>(R.id.home).setOnKeyListener(this)
        requireView().findViewById<LinearLayout>(R.id.clearAllHistory).setOnKeyListener(this)

        // With amediateka unavailable, the home and amediateka rows and their dividers are hidden,
        // and focus paths that could lead to them are pointed at silktv instead.
        if (!MainActivity.isAmediatekaAvailable()) {
            Util.hide(requireView().findViewById<LinearLayout>(R.id.home))
            Util.hide(requireView().findViewById<View>(R.id.homeDivider))
            Util.hide(requireView().findViewById<LinearLayout>(R.id.amediateka))
            Util.hide(requireView().findViewById<View>(R.id.amediatekaDivider))
            // Left from silktv targets silktv itself, so focus stays on the row while onKey
            // handles the press.
            requireView().findViewById<LinearLayout>(R.id.silktv).nextFocusLeftId =
                    requireView().findViewById<LinearLayout>(R.id.silktv).id
            requireView().findViewById<LinearLayout>(R.id.lang1).nextFocusDownId =
                    requireView().findViewById<LinearLayout>(R.id.silktv).id
            requireView().findViewById<LinearLayout>(R.id.lang2).nextFocusDownId =
                    requireView().findViewById<LinearLayout>(R.id.silktv).id
            requireView().findViewById<LinearLayout>(R.id.clearAllHistory).nextFocusUpId =
                    requireView().findViewById<LinearLayout>(R.id.silktv).id
        }
        // Maps the saved item to its row: 2 home, 3 silktv, 4 favorite, 5 amediateka, 6 vod; any
        // other value highlights no row.
        curContentItem = Util.get(requireActivity(), "CONTENT_ITEM_VIEW", 2)
        when (curContentItem) {
            2 -> requireView().findViewById<TextView>(R.id.homeText).setTextColor(
                    Util.getColorFromRes(
                    requireActivity(),
                    R.color.progressBarProgressColor
            ))
            3 -> requireView().findViewById<TextView>(R.id.silktvText).setTextColor(
                    Util.getColorFromRes(
                    requireActivity(),
                    R.color.progressBarProgressColor
            ))
            4 -> requireView().findViewById<TextView>(R.id.favoriteText).setTextColor(
                    Util.getColorFromRes(
                    requireActivity(),
                    R.color.progressBarProgressColor
            ))
            5 -> requireView().findViewById<TextView>(R.id.amediatekaText).setTextColor(
                    Util.getColorFromRes(
                    requireActivity(),
                    R.color.progressBarProgressColor
            ))
            6 -> requireView().findViewById<TextView>(R.id.vodText).setTextColor(
                    Util.getColorFromRes(
                    requireActivity(),
                    R.color.progressBarProgressColor
            ))
        }

        // Falls back to R.string.defaultLanguage when no language has been saved; only "ge"
        // (lang1) and "en" (lang2) get highlighted, any other value leaves both rows unmarked.
        curLang = Util.get(
                requireActivity(), "APP_LANGUAGE", Util.getStrFromRes(
                requireActivity(),
                R.string.defaultLanguage
        )
        )
        when {
            "ge" == curLang -> (requireView().findViewById<LinearLayout>(R.id.lang1).getChildAt(
                    0
            ) as TextView).setTextColor(
                    Util.getColorFromRes(
                    requireActivity(),
                    R.color.progressBarProgressColor
            ))
            "en" == curLang -> (requireView().findViewById<LinearLayout>(R.id.lang2).getChildAt(
                    0
            ) as TextView).setTextColor(
                    Util.getColorFromRes(
                    requireActivity(),
                    R.color.progressBarProgressColor
            ))
        }

        // Runs on each onActivityCreated, so the analytics event is sent each time the fragment's
        // activity is created.
        FAnalytics.settings()
        Util.log("Send Firebase Analytics => settings")
    }

    /**
     * Runs on every resume, so a guest state or login change made elsewhere is reflected when the
     * screen returns.
     */
    override fun onResume() {
        super.onResume()

        // Null when there is no account or status, which the clear-history check below treats the
        // same as a non-zero status.
        val paymentStatus: Int? = UserServerParam.getAccount()?.getUserStatus()?.getStatus()
        val isLoggedIn = UserServerParam.isLoggedIn()
        // Guests get no favourites row or its divider. The non-guest branch sets these two views
        // back to visible.
        if (SessionServerParam.getUserIsGuest()) {
            requireView().findViewById<TextView>(R.id.pageTitle).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.firstScreenChooser)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.favorite).visibility = View.GONE
            requireView().findViewById<View>(R.id.tvDivider).visibility = View.GONE
        } else if (!SessionServerParam.getUserIsGuest()) {
            requireView().findViewById<TextView>(R.id.pageTitle).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.firstScreenChooser)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.favorite).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.tvDivider).visibility = View.VISIBLE
        }


        // Shown only when amediateka is available and the user is not a logged-in account with
        // status 0; for example, logged in with status 0 hides it, while a guest with no account
        // shows it.
        requireView().findViewById<LinearLayout>(R.id.clearAllHistory)?.visibility =
                if ((paymentStatus == null || paymentStatus != 0 || !isLoggedIn) && MainActivity.isAmediatekaAvailable()) View.VISIBLE else View.GONE
    }

    /**
     * Reacts only to the key-down of DPAD_LEFT; every other key or action returns false so normal
     * focus navigation proceeds.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Pressing left opens the side menu
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event != null && event.action == KeyEvent.ACTION_DOWN) {
            // Records whether the menu was opened from the silktv row, true only for silktv and
            // false for lang1, home and clearAllHistory.
            if (v != null && v.id == requireView().findViewById<LinearLayout>(R.id.silktv).id) {
                SessionServerParam.setIsFirstPageChooser(true)
            } else {
                SessionServerParam.setIsFirstPageChooser(false)
            }
            (requireActivity() as MainActivity).expandMenu()
            // Consuming the press stops the default left focus move from also happening.
            return true
        } else {
            return false
        }
    }

    /**
     * Puts focus on the first language row.
     */
    fun requestFocus() {
        requireView().findViewById<LinearLayout>(R.id.lang1).requestFocus()
    }

    /**
     * Puts focus on the silktv row of the first-screen chooser.
     */
    fun requestFocusForFirstPageChooser() {
        requireView().findViewById<LinearLayout>(R.id.silktv).requestFocus()
    }

    /**
     * Assumes every registered row is a LinearLayout with at least two children; INVISIBLE keeps
     * the marker's space so the row does not shift when focus leaves.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            (v as LinearLayout).getChildAt(1).visibility = View.VISIBLE
        } else {
            (v as LinearLayout).getChildAt(1).visibility = View.INVISIBLE
        }
    }

    /**
     * Dispatches on the clicked row: the clear-history row, one of the two language rows, or else
     * any first-screen option.
     */
    override fun onClick(v: View?) {
        // A logged-out click on this row does nothing.
        if (v != null && v.id == R.id.clearAllHistory) {
            if (UserServerParam.isLoggedIn()) {
                // After the server call the text turns grey, and local copies of history are
                // dropped so the screen reflects the clear without waiting for a reload.
                Vod.clearAllHistoryFromServer()
                requireView().findViewById<TextView>(R.id.clearAllHistoryText)
                    .setTextColor(Color.parseColor("#808080"))
                FavChannelsServerParam.getHistoryInfo().clear()
                // Each history entry's vodPref is nulled before the list is cleared, because once
                // cleared those entries can no longer be reached through this list.
                val history = AmediatekaServerParam.getHistory()
                for (vodCategory in history) {
                    vodCategory.vodPref = null
                }
                history.clear()
                // Episodes with null children are skipped through orEmpty; their saved vodPref is
                // reset the same way.
                for (vod in AmediatekaServerParam.getVodList()) {
                    for (episode in vod.children.orEmpty()) {
                        episode.vodPref = null
                    }
                }
            }
        } else if (v != null && v.id == R.id.lang1 || (v != null && v.id == R.id.lang2)) {
            // Both rows go back to white before the clicked one is highlighted, so exactly one
            // language stays marked.
            resetLanguageTextColors()

            val ll = v as LinearLayout
            (ll.getChildAt(0) as TextView).setTextColor(
                Util.getColorFromRes(requireActivity(), R.color.progressBarProgressColor)
            )
            // The row's tag holds its language code, which is saved under APP_LANGUAGE and applied
            // through initLang before the server request.
            curLang = ll.tag as String

            Util.add(requireActivity(), "APP_LANGUAGE", curLang)

            Util.initLang(requireActivity(), curLang)
            // A non-cancelable progress dialog blocks input while the language request and channel
            // reload run.
            progressBarDialog = Util.create(requireActivity(), false, true, false, R.layout.progress_bar_dialog)
            progressBarDialog?.setCancelable(false)
            progressBarDialog?.show()
            // The SET_LANGUAGE_RELOAD_CHANNELS signal is sent with the request so the response
            // path reloads channels for the new language.
            NetworkTask.exec(
                    LanguageServerParam(
                            requireActivity(),
                            ServerSignal.SET_LANGUAGE_RELOAD_CHANNELS
                    )
            )
        } else {
            // The tag of each first-screen option holds its content item number
            curContentItem = (v?.tag as String).toInt()
            // Saved under the same key that onActivityCreated reads, so the choice is highlighted
            // again when the screen is next created.
            Util.add(requireActivity(), "CONTENT_ITEM_VIEW", curContentItem)
            // Resetting first matters; doing it after the highlight would turn the clicked row
            // white again.
            resetFirstScreenTextColor()
            ((v as LinearLayout).getChildAt(0) as TextView).setTextColor(
                    Util.getColorFromRes(
                    requireActivity(),
                    R.color.progressBarProgressColor
            ))
        }
    }

    /**
     * Walks the first-screen chooser and whitens the first text of each LinearLayout child;
     * children of other types, such as dividers, are skipped.
     */
    private fun resetFirstScreenTextColor() {
        val ll = requireView().findViewById<LinearLayout>(R.id.firstScreenChooser)
        val childcount = ll.childCount
        // Uses the child count taken once before the loop, and re-finds the chooser on each pass.
        for (i in 0 until childcount) {
            if (requireView().findViewById<LinearLayout>(R.id.firstScreenChooser)
                    .getChildAt(i) is LinearLayout
            ) {
                ((requireView().findViewById<LinearLayout>(R.id.firstScreenChooser)
                        .getChildAt(i) as LinearLayout)
                        .getChildAt(0) as TextView).setTextColor(
                        Util.getColorFromRes(
                        requireActivity(),
                        R.color.tvWhite
                ))
            }
        }
    }

    /**
     * Both language rows hold their label as child 0, the same child that the highlight code
     * colours.
     */
    private fun resetLanguageTextColors() {
        (requireView().findViewById<LinearLayout>(R.id.lang1).getChildAt(0) as TextView).setTextColor(
                Util.getColorFromRes(
                requireActivity(),
                R.color.tvWhite
        ))
        (requireView().findViewById<LinearLayout>(R.id.lang2).getChildAt(0) as TextView).setTextColor(
                Util.getColorFromRes(
                requireActivity(),
                R.color.tvWhite
        ))
    }
}
