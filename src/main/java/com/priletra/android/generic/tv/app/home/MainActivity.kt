/*
 * Hosts the app's one main screen: a side menu of up to nine items on the left and a content area
 * whose fragment is swapped to match the chosen item. Each menu item carries an Int tag from 0 to
 * 8, and that number is the index shared by onFocusChange, selectCurrentItem,
 * changeContentFragment and expandMenu. Focusing an item records its index; clicking it replaces
 * the content fragment, and 210 ms later the menu shrinks from 220 dp to 30 dp and focus moves
 * into the content. D-pad right also collapses the menu, while back re-expands a collapsed menu
 * or, when the menu is open, clears cached server data and calls finishAffinity. onResume uses the
 * login and account state to decide on a loading dialog and on hiding menu items, then starts
 * SilkCast and in-app notifications.
 */
package com.priletra.android.generic.tv.app.home

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.WelcomeScreen
import com.priletra.android.generic.tv.app.authorisation.Authorisation
import com.priletra.android.generic.tv.app.helper.FAnalytics
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.channels.ChannelFragment
import com.priletra.android.generic.tv.app.home.fav.FavFragment
import com.priletra.android.generic.tv.app.home.home.BannerRowsFragment
import com.priletra.android.generic.tv.app.home.home.ChannelVodFragment
import com.priletra.android.generic.tv.app.home.home.HomeFragment
import com.priletra.android.generic.tv.app.home.profile.ProfileFragment
import com.priletra.android.generic.tv.app.home.search.SearchFragment
import com.priletra.android.generic.tv.app.home.settings.SettingsFragment
import com.priletra.android.generic.tv.app.home.silkcast.SilkCastFragment
import com.priletra.android.generic.tv.app.home.vod.VodFragment
import com.priletra.android.generic.tv.app.inappnotification.InAppNotification
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.CategoriesServerParam
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.FavChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam
import com.priletra.android.generic.tv.app.networking.http.UserServerParam
import com.priletra.android.generic.tv.app.networking.http.VodServerParam
import com.priletra.android.generic.tv.app.networking.kotlin.DataLoader
import com.priletra.android.generic.tv.app.networking.silkcast.SilkCast
import com.priletra.android.tools.Util
import com.priletra.android.tools.config.AppConfig

/**
 * Menu widths in dp for the open and collapsed side menu. focusContent and expandMenu write the
 * same 220 and 30 as literals, so a new width has to be changed in both places.
 */
const val MENU_WIDTH_OPEN = 220f
const val MENU_WIDTH_CLOSE = 30f
const val MENU_CONTENT_CHANGE_INTERVAL = 400L

/**
 *         Main Activity
 * All app's content is in this activity
 */

class MainActivity : FragmentActivity(), View.OnClickListener, View.OnFocusChangeListener {

    /**
     * These references are filled by onAttachFragment when a fragment of the matching type is
     * attached. Nothing in this class sets them back to null, so each one keeps the last attached
     * instance even after that fragment has been replaced.
     */
    var homeFragment: HomeFragment? = null
    var bannerFragment: BannerRowsFragment? = null
    var channelVodFragment: ChannelVodFragment? = null
    var searchFragment: SearchFragment? = null
    var favFragment: FavFragment? = null
    var silkCastFragment: SilkCastFragment? = null
    /**
     * Index of the menu item whose content is shown or about to be shown, using the tag numbers
     * set in onCreate. The default is 2 (home) when isAmediatekaAvailable() is true and 3 (TV)
     * otherwise, because the home item is hidden in that case.
     */
    private var currentMenuItem = if (isAmediatekaAvailable()) 2 else 3
    /**
     * The menu view that matches currentMenuItem. expandMenu gives it focus when the menu opens
     * again.
     */
    private var currentMenuItemView: View? = null
    /**
     * Loading dialog that onResume creates and shows when the needed data is not loaded yet. It is
     * public so that other code can dismiss it.
     */
    var dataLoaderDialog: Dialog? = null
    /**
     * Normalised language code read from preferences in onCreate. langController only acts when
     * this is "ka".
     */
    private lateinit var language: String


    override fun onCreate(savedInstanceState: Bundle?) {
        Util.log("onCreate")
        super.onCreate(savedInstanceState)

        // Starts the data load on first entry only, so the content fragments have data to show.
        // onResume shows the loader dialog while the dataLoaded flags are still false.
        if (!AmediatekaServerParam.dataLoaded) DataLoader.load(false)

        // The saved language defaults to "ka". The code "ge" is mapped to "ka", so both values
        // lead to the same labels in langController.
        language = Util.get(this, "APP_LANGUAGE", "ka")
        if ("ge" == language)
            language = "ka"

        Util.setDensity(this)
        setContentView(R.layout.activity_main_kotlin)
        Util.keepScreenOn(this, true)

        // Must run after setContentView, because it looks up the menu text views in the inflated
        // layout.
        langController()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Each menu item gets this activity as focus and click listener, plus an Int tag.
        // onFocusChange reads that tag with "as Int" to set currentMenuItem, so any item that has
        // this listener needs an Int tag or the cast fails. The text view must be child 1 of each
        // item, because onFocusChange and selectCurrentItem use getChildAt(1).
        findViewById<LinearLayout>(R.id.profileMenuItem).onFocusChangeListener = this
        findViewById<LinearLayout>(R.id.profileMenuItem).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.profileMenuItem).tag = 0
        Helper.setFont(this, findViewById<TextView>(R.id.profileMenuItemText), FontName.ONLY_BOLD)
        findViewById<LinearLayout>(R.id.searchMenuItem).onFocusChangeListener = this
        findViewById<LinearLayout>(R.id.searchMenuItem).tag = 1
        findViewById<LinearLayout>(R.id.searchMenuItem).setOnClickListener(this)
        Helper.setFont(this, findViewById<TextView>(R.id.searchMenuItemText), FontName.ONLY_BOLD)
        findViewById<LinearLayout>(R.id.homeMenuItem).onFocusChangeListener = this
        findViewById<LinearLayout>(R.id.homeMenuItem).tag = 2
        findViewById<LinearLayout>(R.id.homeMenuItem).setOnClickListener(this)
        Helper.setFont(this, findViewById<TextView>(R.id.homeMenuItemText), FontName.ONLY_BOLD)
        findViewById<LinearLayout>(R.id.tvMenuItem).onFocusChangeListener = this
        findViewById<LinearLayout>(R.id.tvMenuItem).tag = 3
        findViewById<LinearLayout>(R.id.tvMenuItem).setOnClickListener(this)
        Helper.setFont(this, findViewById<TextView>(R.id.tvMenuItemText), FontName.ONLY_BOLD)
        findViewById<LinearLayout>(R.id.favoriteMenuItem).onFocusChangeListener = this
        findViewById<LinearLayout>(R.id.favoriteMenuItem).tag = 4
        findViewById<LinearLayout>(R.id.favoriteMenuItem).setOnClickListener(this)
        Helper.setFont(this, findViewById<TextView>(R.id.favoriteMenuItemText), FontName.ONLY_BOLD)
        findViewById<LinearLayout>(R.id.amediatekaMenuItem).onFocusChangeListener = this
        findViewById<LinearLayout>(R.id.amediatekaMenuItem).tag = 5
        findViewById<LinearLayout>(R.id.amediatekaMenuItem).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.videotekaMenuItem).onFocusChangeListener = this
        findViewById<LinearLayout>(R.id.videotekaMenuItem).tag = 6
        findViewById<LinearLayout>(R.id.videotekaMenuItem).setOnClickListener(this)
        Helper.setFont(this, findViewById<TextView>(R.id.videotekaMenuItemText), FontName.ONLY_BOLD)
        findViewById<LinearLayout>(R.id.settingsMenuItem).onFocusChangeListener = this
        findViewById<LinearLayout>(R.id.settingsMenuItem).tag = 7
        findViewById<LinearLayout>(R.id.settingsMenuItem).setOnClickListener(this)
        Helper.setFont(this, findViewById<TextView>(R.id.settingsMenuItemText), FontName.ONLY_BOLD)

        // Guests get no favourites: the container is hidden and the item is made unfocusable, so
        // D-pad moves skip it. Focus starts on the TV item.
        val userIsGuest = SessionServerParam.getUserIsGuest()
        if (userIsGuest) {
            Util.log("User is Guest")
            findViewById<LinearLayout>(R.id.favContainer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.favoriteMenuItem).isFocusable = false
            findViewById<LinearLayout>(R.id.tvMenuItem).requestFocus()
        } else Util.log("User is Authorised")

        // Without isAmediatekaAvailable(), the search, home and amediateka entries are hidden.
        // selectCurrentItem then maps the saved indices 1, 2 and 5 to 3.
        if (!isAmediatekaAvailable()) {
            Util.hide(findViewById<LinearLayout>(R.id.search))
            Util.hide(findViewById<LinearLayout>(R.id.searchMenuItem))
            Util.hide(findViewById<LinearLayout>(R.id.amediateka))
            Util.hide(findViewById<LinearLayout>(R.id.amediatekaMenuItem))
            Util.hide(findViewById<LinearLayout>(R.id.homeMenuItem))
            Util.hide(findViewById<LinearLayout>(R.id.homeMenuContainer))
        }

        // The SilkCast item is only wired up, with tag 8 and listeners, when a proxy URL is
        // configured. Otherwise it stays hidden and never takes part in focus handling.
        if (AppConfig.getSilkCastProxyUrl() == null) {
            Util.hide(findViewById<LinearLayout>(R.id.silkCastMenuItem))
            Util.hide(findViewById<ImageView>(R.id.silkCastMenuItemIcon))
        } else {
            findViewById<LinearLayout>(R.id.silkCastMenuItem).onFocusChangeListener = this
            findViewById<LinearLayout>(R.id.silkCastMenuItem).tag = 8
            findViewById<LinearLayout>(R.id.silkCastMenuItem).setOnClickListener(this)
            Helper.setFont(this, findViewById<TextView>(R.id.silkCastMenuItemText), FontName.ONLY_BOLD)
        }

        // Restores the saved menu item, opens its content and then collapses the menu. It needs
        // the listeners and tags set above already.
        selectCurrentItem()
        Util.log("onCreate done")

        FAnalytics.home()
        Util.log("Send Firebase Analytics => home")
    }

    /**
     * Fills in hard-coded menu labels for "ka" only. For any other language the labels from the
     * layout stay, until changeLanguage reloads them from string resources.
     */
    private fun langController() {
        if ("ka" == language) {
            findViewById<TextView>(R.id.profileMenuItemText).text = "პროფილი"
            findViewById<TextView>(R.id.searchMenuItemText).text = "ძებნა"
            findViewById<TextView>(R.id.homeMenuItemText).text = "მთავარი"
            findViewById<TextView>(R.id.favoriteMenuItemText).text = "რჩეულები"
            findViewById<TextView>(R.id.tvMenuItemText).text = "ტელევიზია"
            findViewById<TextView>(R.id.videotekaMenuItemText).text = "ვიდეოთეკა"
            findViewById<TextView>(R.id.settingsMenuItemText).text = "პარამეტრები"
            findViewById<TextView>(R.id.silkCastMenuItemText).text = Util.getStrFromRes(this, R.string.silkCast)
        }
    }

    /**
     * Caches the attached fragment in the matching field. Types that are not listed, such as
     * ChannelFragment and VodFragment, are not cached; code that needs them looks up the current
     * fragment instead.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        when (fragment) {
            is HomeFragment -> homeFragment = fragment
            is BannerRowsFragment -> bannerFragment = fragment
            is ChannelVodFragment -> channelVodFragment = fragment
            is SearchFragment -> searchFragment = fragment
            is FavFragment -> favFragment = fragment
            is SilkCastFragment -> silkCastFragment = fragment
        }
    }

    /**
     * Decides which menu item starts out selected. With useSavedItem it reads "CONTENT_ITEM_VIEW"
     * from preferences, defaulting to 2 or 3 like the field default. When isAmediatekaAvailable()
     * is false, the hidden items 1, 2 and 5 are mapped to 3. Example: a saved 5 with the flag off
     * becomes 3, so the TV item gets focus and ChannelFragment is loaded.
     */
    private fun selectCurrentItem(useSavedItem: Boolean = true) {
        if (useSavedItem) currentMenuItem = Util.get(this, "CONTENT_ITEM_VIEW",
                    if (!isAmediatekaAvailable()) 3 else 2)
        if (!isAmediatekaAvailable())
            if (currentMenuItem == 1 || currentMenuItem == 2 || currentMenuItem == 5)
                currentMenuItem = 3

        // For the chosen index it shows that item's label at its resting position, then requests
        // focus on the item. The focus request fires onFocusChange, which also stores the index
        // again. Values outside 0..8 select nothing here.
        when (currentMenuItem) {
            0 -> {
                findViewById<LinearLayout>(R.id.profileMenuItem).getChildAt(1) .apply {
                    translationX = 0F
                    visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.profileMenuItem).requestFocus()
            }

            1 -> {
                findViewById<LinearLayout>(R.id.searchMenuItem).getChildAt(1).apply {
                    translationX = 0F
                    visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.searchMenuItem).requestFocus()
            }

            2 -> {
                findViewById<LinearLayout>(R.id.homeMenuItem).getChildAt(1).apply {
                    translationX = 0F
                    visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.homeMenuItem).requestFocus()
            }

            3 -> {
                findViewById<LinearLayout>(R.id.tvMenuItem).getChildAt(1).apply {
                    translationX = 0F
                    visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.tvMenuItem).requestFocus()
            }

            // A guest can have 4 saved, but the favourites item is hidden for guests, so the TV
            // item is selected instead. changeContentFragment applies the same fallback.
            4 -> {
                val userIsGuest = SessionServerParam.getUserIsGuest()
                if (userIsGuest) {
                    findViewById<LinearLayout>(R.id.tvMenuItem).getChildAt(1).apply {
                        translationX = 0F
                        visibility = View.VISIBLE
                    }
                    findViewById<LinearLayout>(R.id.tvMenuItem).requestFocus()
                } else {
                    findViewById<LinearLayout>(R.id.favoriteMenuItem).getChildAt(1).apply {
                        translationX = 0F
                        visibility = View.VISIBLE
                    }
                    findViewById<LinearLayout>(R.id.favoriteMenuItem).requestFocus()
                }
            }

            5 -> {
                findViewById<LinearLayout>(R.id.amediatekaMenuItem).getChildAt(1).apply {
                    translationX = 0F
                    visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.amediatekaMenuItem).requestFocus()
            }

            6 -> {
                findViewById<LinearLayout>(R.id.videotekaMenuItem).getChildAt(1).apply {
                    translationX = 0F
                    visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.videotekaMenuItem).requestFocus()
            }

            7 -> {
                findViewById<LinearLayout>(R.id.settingsMenuItem).getChildAt(1).apply {
                    translationX = 0F
                    visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.settingsMenuItem).requestFocus()
            }

            8 -> {
                findViewById<LinearLayout>(R.id.silkCastMenuItem).getChildAt(1).apply {
                    translationX = 0F
                    visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.silkCastMenuItem).requestFocus()
            }
        }
        // Uses the no-argument overload, which also schedules focusContent and so collapses the
        // menu after 210 ms.
        changeContentFragment()
    }

    /**
     * Clicking profile while logged out clears user data and goes to the welcome screen. Any other
     * click opens the content for currentMenuItem, which was already set when the clicked item
     * gained focus.
     */
    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.profileMenuItem) {
            if (!UserServerParam.isLoggedIn()) toWelcomeScreen(this)
            else changeContentFragment()
        } else changeContentFragment()
    }

    /**
     * Slides the label of the focused menu item in and the label of the item losing focus out,
     * each over 200 ms. v is cast to LinearLayout without a check, so this listener must only be
     * set on LinearLayout menu items.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val menuItem = v as LinearLayout
        val textView = menuItem.getChildAt(1)

        // The label hides one full item width to the left. Example: for an item measured at 300
        // px, the offset is -300f, so on focus the label moves from -300 to 0.
        val offset = -menuItem.measuredWidth.toFloat()

        // The label is made visible when the animation starts. This way it does not show at its
        // old position before the slide begins.
        if (hasFocus) {
            textView.translationX = offset
            textView.animate()
                .translationX(0F)
                .setDuration(200)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {
                        textView.visibility = View.VISIBLE
                    }
                })
                .start()
            // Focus alone updates the selection index. A later click, or the DPAD_RIGHT collapse,
            // acts on this value.
            currentMenuItem = menuItem.tag as Int
        } else {
            // On focus loss the label slides out and is made invisible when the animation ends or
            // is cancelled. Both cases are handled, so a label is not left visible off to the side
            // when a new animation interrupts this one.
            textView.animate()
                .translationX(offset)
                .setDuration(200)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        textView.visibility = View.INVISIBLE
                    }
                    override fun onAnimationCancel(animation: Animator) {
                        textView.visibility = View.INVISIBLE
                    }
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                })
                .start()
        }
    }

    // Every key press counts: server messages may wait until the user has been idle
    override fun onUserInteraction() = InAppNotification.setLastKeyPresTime(System.currentTimeMillis())

    /**
     * Only DPAD_RIGHT is handled here. It returns whatever focusContent returns, and that is false
     * when the menu is already collapsed; super is not called in that case.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT -> focusContent()
            else -> super.onKeyUp(keyCode, event)
        }
    }

    /**
     * Collapses the side menu from 220 dp to 30 dp over 200 ms and then moves focus into the
     * current fragment. It returns true when it collapsed the menu.
     */
    private fun focusContent(): Boolean {
        val subWidth = Util.dpToPixel(this, 220F).toInt()
        val targetWidth = Util.dpToPixel(this, 30F).toInt()
        val menuWidth = findViewById<ConstraintLayout>(R.id.menu).layoutParams.width
        // The menu counts as already collapsed at or below 30 dp, and then nothing happens.
        // Repeated DPAD_RIGHT presses and the delayed call from changeContentFragment therefore do
        // not animate twice.
        if (menuWidth <= targetWidth)
            return false
        // The animation always starts from 220 dp, whatever width the menu has now.
        val valueAnimator = ValueAnimator.ofInt(subWidth, targetWidth)
        valueAnimator.addUpdateListener {
            findViewById<ConstraintLayout>(R.id.menu)
                .layoutParams.width = valueAnimator.animatedValue as Int
            findViewById<ConstraintLayout>(R.id.menu)
                .requestLayout()
        }
        valueAnimator.duration = 200
        valueAnimator.start()
        // The layout width is set to the collapsed value right away, so code that reads it right
        // after this call already sees a collapsed menu. The animator's later frames still step
        // through the widths in between.
        findViewById<ConstraintLayout>(R.id.menu).layoutParams.width = targetWidth
        findViewById<ConstraintLayout>(R.id.menu).requestLayout()
        // Focus goes to the content at once, without waiting for the collapse animation to finish.
        focusContentItem()
        return true
    }

    /**
     * Gives focus to whatever fragment is in R.id.contentFragment, calling requestChannels or
     * requestFocus depending on its type. Each block looks the fragment up again, and only the
     * block matching its type does anything. For HomeFragment it calls the cached homeFragment
     * field, so it depends on onAttachFragment having stored that instance.
     */
    private fun focusContentItem() {
        when(val frag = Util.getCurrentFragment(this, R.id.contentFragment)) {
            is HomeFragment -> homeFragment?.requestChannels()
        }

        when(val frag = Util.getCurrentFragment(this, R.id.contentFragment)) {
            is ChannelFragment -> frag.requestChannels()
        }

        when(val frag = Util.getCurrentFragment(this, R.id.contentFragment)) {
            is VodFragment -> frag.requestChannels()
        }

        when(val frag = Util.getCurrentFragment(this, R.id.contentFragment)) {
            is SearchFragment -> frag.requestFocus()
        }

        when(val frag = Util.getCurrentFragment(this, R.id.contentFragment)) {
            is ProfileFragment -> frag.requestFocus()
        }

        // The settings fragment gets a different focus target while the session flag is set. The
        // comparison with true treats a null flag as false.
        if (SessionServerParam.getIsFirstPageChooser() == true) {
            when(val frag = Util.getCurrentFragment(this, R.id.contentFragment)) {
                is SettingsFragment -> frag.requestFocusForFirstPageChooser()
            }
        }
        else
            when(val frag = Util.getCurrentFragment(this, R.id.contentFragment)) {
                is SettingsFragment -> frag.requestFocus()
            }

        when(val frag = Util.getCurrentFragment(this, R.id.contentFragment)) {
            is FavFragment -> frag.requestFocus()
        }

        when(val frag = Util.getCurrentFragment(this, R.id.contentFragment)) {
            is SilkCastFragment -> frag.requestFocus()
        }
    }

    /**
     * Opens the menu from 30 dp back to 220 dp over 200 ms. It then finds the menu item that
     * matches the fragment on show and focuses it, so the highlighted item follows the content
     * even after navigation inside the fragments.
     */
    fun expandMenu() {
        val subWidth = Util.dpToPixel(this, 220F).toInt()
        val targetWidth = Util.dpToPixel(this, 30F).toInt()
        // Unlike focusContent, this does not check the current width and always animates from 30
        // dp.
        val valueAnimator = ValueAnimator.ofInt(targetWidth, subWidth)
        valueAnimator.addUpdateListener {
            findViewById<ConstraintLayout>(R.id.menu)
                .layoutParams.width = valueAnimator.animatedValue as Int
            findViewById<ConstraintLayout>(R.id.menu)
                .requestLayout()
        }
        valueAnimator.duration = 200
        valueAnimator.start()
        // update currentMenuItemView
        when (val frag = Util.getCurrentFragment(this, R.id.contentFragment)) {
            is ProfileFragment -> {
                currentMenuItemView = findViewById(R.id.profileMenuItem)
                currentMenuItem = 0
            }
            is SearchFragment -> {
                currentMenuItemView = findViewById(R.id.searchMenuItem)
                currentMenuItem = 1
            }
            is HomeFragment -> {
                currentMenuItemView = findViewById(R.id.homeMenuItem)
                currentMenuItem = 2
            }
            is ChannelFragment -> {
                currentMenuItemView = findViewById(R.id.tvMenuItem)
                currentMenuItem = 3
            }
            is FavFragment -> {
                val userIsGuest = SessionServerParam.getUserIsGuest()
                if (userIsGuest) {
                    currentMenuItemView = findViewById(R.id.tvMenuItem)
                    currentMenuItem = 3
                } else {
                    currentMenuItemView = findViewById(R.id.favoriteMenuItem)
                    currentMenuItem = 4
                }
            }
            is VodFragment -> {
                if (frag.amediateka) {
                    currentMenuItemView = findViewById(R.id.amediatekaMenuItem)
                    currentMenuItem = 5
                } else {
                    currentMenuItemView = findViewById(R.id.videotekaMenuItem)
                    currentMenuItem = 6
                }
            }
            is SettingsFragment -> {
                currentMenuItemView = findViewById(R.id.settingsMenuItem)
                currentMenuItem = 7
            }
            is SilkCastFragment -> {
                currentMenuItemView = findViewById(R.id.silkCastMenuItem)
                currentMenuItem = 8
            }
        }
        Util.log("currentMenuItemView => $currentMenuItemView")
        currentMenuItemView?.requestFocus()
        // Focus is requested again after 50 ms, because the first request can come while the menu
        // is still narrow from the collapse. The code depends on this second request to land focus
        // on the item.
        Handler().postDelayed({
            currentMenuItemView?.requestFocus()
        }, 50)
    }

    /**
     * Puts every menu icon back to its unselected image; changeContentFragment then sets the
     * selected one. The profile icon depends on login state, so a logged-in user keeps the
     * logged-in image when another item is selected.
     */
    private fun resetIcons() {
        findViewById<ImageView>(R.id.profileMenuItemIcon)
            .setImageResource(
                if (UserServerParam.isLoggedIn()) R.drawable.user_logedin
                else R.drawable.user
            )
        findViewById<ImageView>(R.id.searchMenuItemIcon).setImageResource(R.drawable.search)
        findViewById<ImageView>(R.id.homeMenuItemIcon).setImageResource(R.drawable.home)
        findViewById<ImageView>(R.id.favoriteMenuItemIcon).setImageResource(R.drawable.heart)
        findViewById<ImageView>(R.id.tvMenuItemIcon).setImageResource(R.drawable.tv)
        findViewById<ImageView>(R.id.amediatekaMenuItemIcon).setImageResource(R.drawable.amediateka)
        findViewById<ImageView>(R.id.videotekaMenuItemIcon).setImageResource(R.drawable.videoteka)
        findViewById<ImageView>(R.id.settingsMenuItemIcon).setImageResource(R.drawable.settings_1)
        findViewById<ImageView>(R.id.silkCastMenuItemIcon).setImageResource(R.drawable.silk_cast)
    }

    /**
     * Opens the content for currentMenuItem and collapses the menu after the delay. The default of
     * 210 ms is just past the 200 ms label animation in onFocusChange.
     */
    private fun changeContentFragment(delay: Long = 210) {
        changeContentFragment(currentMenuItem)
        Handler().postDelayed({ focusContent() }, delay)
    }

    /**
     * Replaces the content fragment for the given menu index, marks that item's icon as selected,
     * and moves currentMenuItem and currentMenuItemView to it. Each transaction goes on the back
     * stack with fade animations. Indices outside 0..8 do nothing. selectUSerPackage only affects
     * the profile case.
     */
    fun changeContentFragment(item: Int, selectUSerPackage: Boolean = false) {
        when(item) {
            // The profile is only opened for a logged-in user. Otherwise nothing changes, and
            // currentMenuItem stays as it was.
            0 -> {
                if (UserServerParam.isLoggedIn()) {
                    val ft = supportFragmentManager.beginTransaction()
                    // Every switch is added to the back stack, so the stack grows with each menu
                    // change. onBackPressed handles back itself and does not pop these entries.
                    ft.addToBackStack(null)
                    ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                    val pf = ProfileFragment()
                    if (selectUSerPackage)
                        pf.selectUserPackage()
                    ft.replace(R.id.contentFragment, pf, "").commit()

                    resetIcons()
                    findViewById<ImageView>(R.id.profileMenuItemIcon)
                        .setImageResource(R.drawable.user_login_selected)
                    currentMenuItemView = findViewById(R.id.profileMenuItem)
                    currentMenuItem = 0
                }
            }
            1 -> {
                val ft = supportFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                ft.replace(R.id.contentFragment, SearchFragment(), "").commit()

                resetIcons()
                findViewById<ImageView>(R.id.searchMenuItemIcon).setImageResource(R.drawable.search_selected)
                currentMenuItemView = findViewById(R.id.searchMenuItem)
                currentMenuItem = 1
            }
            2 -> {
                val ft = supportFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                ft.replace(R.id.contentFragment, HomeFragment(), "").commit()

                resetIcons()
                findViewById<ImageView>(R.id.homeMenuItemIcon).setImageResource(R.drawable.home_selected)
                currentMenuItemView = findViewById(R.id.homeMenuItem)
                currentMenuItem = 2
            }
            3 -> {
                val ft = supportFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                ft.replace(R.id.contentFragment, ChannelFragment(), "").commit()

                resetIcons()
                findViewById<ImageView>(R.id.tvMenuItemIcon).setImageResource(R.drawable.tv_selected)
                currentMenuItemView = findViewById(R.id.tvMenuItem)
                currentMenuItem = 3
            }
            // For guests, index 4 opens the channels screen and stores 3. Favourites content is
            // never shown to a guest, even when 4 comes from saved state or openMenuItem.
            4 -> {
                val userIsGuest = SessionServerParam.getUserIsGuest()
                if (userIsGuest) {
                    val ft = supportFragmentManager.beginTransaction()
                    ft.addToBackStack(null)
                    ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                    ft.replace(R.id.contentFragment, ChannelFragment(), "").commit()

                    resetIcons()
                    findViewById<ImageView>(R.id.tvMenuItemIcon).setImageResource(R.drawable.tv_selected)
                    currentMenuItemView = findViewById(R.id.tvMenuItem)
                    currentMenuItem = 3

                } else {
                    val ft = supportFragmentManager.beginTransaction()
                    ft.addToBackStack(null)
                    ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                    ft.replace(R.id.contentFragment, FavFragment(), "").commit()

                    resetIcons()
                    findViewById<ImageView>(R.id.favoriteMenuItemIcon).setImageResource(R.drawable.heart_selected)
                    currentMenuItemView = findViewById(R.id.favoriteMenuItem)
                    currentMenuItem = 4
                }
            }
            // Indices 5 and 6 open the same VodFragment type, told apart by the amediateka flag.
            // expandMenu reads that flag back to pick between items 5 and 6.
            5 -> {
                val ft = supportFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                val vf = VodFragment()
                vf.amediateka = true
                ft.replace(R.id.contentFragment, vf, "").commit()

                resetIcons()
                findViewById<ImageView>(R.id.amediatekaMenuItemIcon).setImageResource(R.drawable.amediateka_selected)
                currentMenuItemView = findViewById(R.id.amediatekaMenuItem)
                currentMenuItem = 5
            }
            6 -> {
                val ft = supportFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                val vf = VodFragment()
                vf.amediateka = false
                ft.replace(R.id.contentFragment, vf, "").commit()

                resetIcons()
                findViewById<ImageView>(R.id.videotekaMenuItemIcon).setImageResource(R.drawable.videoteka_selected)
                currentMenuItemView = findViewById(R.id.videotekaMenuItem)
                currentMenuItem = 6
            }
            7 -> {
                val ft = supportFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                ft.replace(R.id.contentFragment, SettingsFragment(), "").commit()

                resetIcons()
                findViewById<ImageView>(R.id.settingsMenuItemIcon).setImageResource(R.drawable.settings_selected)
                currentMenuItemView = findViewById(R.id.settingsMenuItem)
                currentMenuItem = 7
            }
            8 -> {
                val ft = supportFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                ft.replace(R.id.contentFragment, SilkCastFragment(), "").commit()

                resetIcons()
                findViewById<ImageView>(R.id.silkCastMenuItemIcon).setImageResource(R.drawable.silk_cast_active)
                currentMenuItemView = findViewById(R.id.silkCastMenuItem)
                currentMenuItem = 8
            }
        }
    }

    /**
     * Back never pops fragments here. A menu narrower than 40 dp counts as collapsed and is
     * expanded; with 30 dp collapsed and 220 dp open, the 40 dp threshold splits the two states.
     * An open menu means leaving the app.
     */
    override fun onBackPressed() {
        val targetWidth = Util.dpToPixel(this, 40F).toInt()
        val menuWidth = findViewById<ConstraintLayout>(R.id.menu).layoutParams.width

        // The search fragment saves its selected view first, so that its position can be restored
        // when focus goes back to it.
        if (menuWidth <= targetWidth) {
            // OnBackPressed from SearchFragment
            when(val frag = Util.getCurrentFragment(this, R.id.contentFragment)) {
                is SearchFragment -> frag.saveSelectedView()
            }
            expandMenu()
        } else {
            // Before leaving, cached server data is dropped, SilkCast is dismissed and
            // notifications are stopped. finishAffinity then finishes this activity together with
            // the others of the same affinity below it.
            clearData()
            SilkCast.dismiss()
            InAppNotification.stop()
            finishAffinity()
        }
    }

    /**
     * Empties the cached channel, EPG, VOD, history and recommendation data, and drops cached
     * posters and banners. The history entries lose their vodPref first, before the list is
     * cleared.
     */
    private fun clearData() {
        Util.log("Clearing data...")
        FavChannelsServerParam.getHistoryInfo().clear()
        ChannelsServerParam.clearCachedEpg(null)
        ChannelsServerParam.getChannels().clear()
        VodServerParam.clearCachedVodPosters(AmediatekaServerParam.getVodList())
        VodServerParam.clearCachedVodPosters(VodServerParam.getVodList())
        VodServerParam.getHistory().clear()
        AmediatekaServerParam.clearCachedBanners()
        AmediatekaServerParam.getVodList().clear()
        for (vc in AmediatekaServerParam.getHistory()) vc.vodPref = null
        AmediatekaServerParam.getHistory().clear()
        AmediatekaServerParam.getRecommendations().clear()

        // Resetting these flags makes the next onCreate call DataLoader.load again, and makes
        // onResume show the loading dialog until data is back.
        ChannelsServerParam.dataLoaded = false
        AmediatekaServerParam.dataLoaded = false
        System.gc()
        Util.log("Data was cleared")
    }

    /**
     * On any trim level, only the cached images are released. The channel and VOD lists stay, so
     * the content keeps working and the images are loaded again as needed.
     */
    public override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Util.log("Memory => " + javaClass.simpleName + " => onTrimMemory => " + level)
        clearCachedImages()
    }

    public override fun onLowMemory() {
        super.onLowMemory()
        Util.log("Memory => " + javaClass.simpleName + " => onTrimMemory")
        clearCachedImages()
    }

    /**
     * A lighter version of clearData: it frees only poster and banner images, and leaves the data
     * lists and dataLoaded flags alone.
     */
    private fun clearCachedImages() {
        Util.log("Clearing cached images...")
        VodServerParam.clearCachedVodPosters(AmediatekaServerParam.getVodList())
        VodServerParam.clearCachedVodPosters(VodServerParam.getVodList())
        AmediatekaServerParam.clearCachedBanners()
        System.gc()
        Util.log("Cached images were cleared!")
    }

    /**
     * Refreshes the search result rows, but only when the search fragment is the one on show.
     * Otherwise the call does nothing.
     */
    fun updateSearchedData() {
        when (val frag = Util.getCurrentFragment(this, R.id.contentFragment)) {
            is SearchFragment -> frag.searchRowsFragment.updateData()
        }
    }

    /**
     * Applies a language change made in settings. It closes the settings progress dialog, reloads
     * every menu label from string resources, and rebuilds the settings screen so that its text is
     * refreshed.
     */
    fun changeLanguage() {
        when (val frag = Util.getCurrentFragment(this, R.id.contentFragment)) {
            is SettingsFragment -> frag.progressBarDialog?.dismiss()
        }
        findViewById<TextView>(R.id.profileMenuItemText).text = Util.getStrFromRes(this, R.string.profile)
        findViewById<TextView>(R.id.searchMenuItemText).text = Util.getStrFromRes(this, R.string.search)
        findViewById<TextView>(R.id.homeMenuItemText).text = Util.getStrFromRes(this, R.string.home)
        findViewById<TextView>(R.id.favoriteMenuItemText).text = Util.getStrFromRes(this, R.string.favorites)
        findViewById<TextView>(R.id.tvMenuItemText).text = Util.getStrFromRes(this, R.string.silkTV)
        findViewById<TextView>(R.id.videotekaMenuItemText).text = Util.getStrFromRes(this, R.string.videoteka)
        findViewById<TextView>(R.id.settingsMenuItemText).text = Util.getStrFromRes(this, R.string.settings)
        findViewById<TextView>(R.id.silkCastMenuItemText).text = Util.getStrFromRes(this, R.string.silkCast)

        // A new SettingsFragment replaces the current one, and it goes on the back stack like the
        // other switches.
        val ft = supportFragmentManager.beginTransaction()
        ft.addToBackStack(null)
        ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
        val frag = SettingsFragment()
        ft.replace(R.id.contentFragment, frag, "").commit()

        // After 200 ms the new fragment gets focus, and the menu view is pointed at settings.
        // currentMenuItem is not changed here.
        Handler().postDelayed({
            frag.requestFocus()
            currentMenuItemView = findViewById(R.id.settingsMenuItem)
        }, 200)
    }

    /**
     * Runs on every return to this screen. It updates the profile icon, shows a loader when
     * needed, shows or hides menu items for the account state, and starts SilkCast and
     * notifications.
     */
    public override fun onResume() {
        Util.log("onResume ")
        super.onResume()
        if (UserServerParam.isLoggedIn())
            findViewById<ImageView>(R.id.profileMenuItemIcon).setImageResource(R.drawable.user_logedin)
        else
            findViewById<ImageView>(R.id.profileMenuItemIcon).setImageResource(R.drawable.user)

        // Logged-in users with status 0 wait only for channel data. Everyone else waits for the
        // data behind AmediatekaServerParam.dataLoaded.
        if (UserServerParam.isLoggedIn() && UserServerParam.getAccount().userStatus.status == 0) {
            if (!ChannelsServerParam.dataLoaded) {
                dataLoaderDialog = Util.create(this, true, true, false, R.layout.loader_dialog)
                dataLoaderDialog?.show()
            }
        }
        else if (!AmediatekaServerParam.dataLoaded) {
            dataLoaderDialog = Util.create(this, true, true, false, R.layout.loader_dialog)
            dataLoaderDialog?.show()
        }


        // Search, home, favourites and amediateka are hidden only for a logged-in account whose
        // status is 0. A null account or status compares as not 0 and keeps them shown.
        if (UserServerParam.isLoggedIn()) {
            findViewById<ImageView>(R.id.profileMenuItemIcon).setImageResource(R.drawable.user_logedin)
            hideMenuItems(UserServerParam.getAccount()?.userStatus?.status == 0)
        } else {
            findViewById<ImageView>(R.id.profileMenuItemIcon).setImageResource(R.drawable.user)
            hideMenuItems(false)
        }
        Util.log("onResume done")
        // Both calls run on every resume, so they must cope with being started again while already
        // running.
        SilkCast.connect()
        // Server messages (in DB manager mode with its keep-alive) and the account status are
        // checked from now on; a second start keeps the running one
        InAppNotification.start()
    }

    /**
     * Opens a menu item's content from code without collapsing the menu. Focus moves into the new
     * fragment after 100 ms, so that the fragment has time to be attached first.
     */
    fun openMenuItem(i: Int) {
        changeContentFragment(i)
        Handler().postDelayed({ focusContentItem() }, 100)
    }

    /**
     * Only request code 3 with RESULT_OK acts. It opens the profile with selectUserPackage set,
     * and opens nothing unless the user is logged in.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Util.log("onActivityResult => $requestCode , $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3 && resultCode == Activity.RESULT_OK)
            changeContentFragment(0, true)
    }

    /**
     * Shows or hides the search, home, favourites and amediateka items together. Whether search is
     * visible stands for the state of the whole group, so the body runs only when that state
     * really changes.
     */
    fun hideMenuItems(hide: Boolean) {
        if (hide) {
            // The visibility check keeps repeated onResume calls from selecting the item and
            // moving focus again each time.
            if (findViewById<LinearLayout>(R.id.searchMenuItem).visibility == View.VISIBLE) {
                Util.hide(findViewById<ImageView>(R.id.searchMenuItemIcon))
                Util.hide(findViewById<LinearLayout>(R.id.searchMenuItem))

                Util.hide(findViewById<ImageView>(R.id.homeMenuItemIcon))
                Util.hide(findViewById<LinearLayout>(R.id.homeMenuItem))

                Util.hide(findViewById<ImageView>(R.id.favoriteMenuItemIcon))
                Util.hide(findViewById<LinearLayout>(R.id.favoriteMenuItem))

                Util.hide(findViewById<ImageView>(R.id.amediatekaMenuItemIcon))
                Util.hide(findViewById<LinearLayout>(R.id.amediatekaMenuItem))

                // With those items hidden, TV is the only content entry left, so it is forced to
                // 3. The saved item is ignored, and selectCurrentItem then opens the channels
                // screen.
                currentMenuItem = 3
                selectCurrentItem(false)
                Handler().postDelayed({ focusContentItem() }, 200)
            }
        } else {
            // Items are shown again only when isAmediatekaAvailable() is true. Without it they
            // stay hidden as onCreate left them.
            if (findViewById<LinearLayout>(R.id.searchMenuItem).visibility != View.VISIBLE
                && isAmediatekaAvailable()) {
                Util.show(findViewById<ImageView>(R.id.searchMenuItemIcon))
                Util.show(findViewById<LinearLayout>(R.id.searchMenuItem))

                Util.show(findViewById<ImageView>(R.id.homeMenuItemIcon))
                Util.show(findViewById<LinearLayout>(R.id.homeMenuItem))

                Util.show(findViewById<ImageView>(R.id.favoriteMenuItemIcon))
                Util.show(findViewById<LinearLayout>(R.id.favoriteMenuItem))

                Util.show(findViewById<ImageView>(R.id.amediatekaMenuItemIcon))
                Util.show(findViewById<LinearLayout>(R.id.amediatekaMenuItem))

                (findViewById<ImageView>(R.id.tvMenuItemIcon)
                        .layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.CENTER_VERTICAL)
                (findViewById<LinearLayout>(R.id.tvMenuItem)
                    .layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.CENTER_VERTICAL)

                // The saved item is restored now that all items can be reached. The TV item and
                // icon lose CENTER_VERTICAL first, so they are no longer centred the way they are
                // when the TV item stands alone.
                selectCurrentItem()
                Handler().postDelayed({ focusContentItem() }, 200)
            }

        }
    }

    companion object {

        /**
         * Static, so other code can reach analytics through firebaseAnalytics without holding an
         * activity. It is null until the first onCreate has run.
         */
        private var mFirebaseAnalytics: FirebaseAnalytics? = null

        val firebaseAnalytics get() = mFirebaseAnalytics

        /**
         * Read again from AppConfig on every call, and used both in field initialisers and in
         * lifecycle code.
         */
        fun isAmediatekaAvailable() = AppConfig.getIsAmediatekaOn()

        /**
         * Logs the user out and opens the welcome screen. Only the given activity is finished,
         * unlike toAuthorisationScreen, which calls finishAffinity.
         */
        fun toWelcomeScreen(activity: Activity) {
            clearUserData(activity)
            val intent = Intent(activity, WelcomeScreen::class.java)
            activity.startActivity(intent)
            activity.finish()
        }

        /**
         * Logs the user out and opens the authorisation screen. It calls finishAffinity, so this
         * activity and the others of the same affinity below it are finished.
         */
        fun toAuthorisationScreen(activity: Activity) {
            clearUserData(activity)
            val intent = Intent(activity, Authorisation::class.java)
            activity.startActivity(intent)
            activity.finishAffinity()
        }

        /**
         * Empties the shared caches for categories, channels, VOD and history, resets both
         * dataLoaded flags and marks the user logged out with no password. Because the flags are
         * reset, a later main screen loads data again.
         */
        private fun clearUserData(activity: Activity) {
            CategoriesServerParam.getCategories().clear()
            ChannelsServerParam.getChannels().clear()
            ChannelsServerParam.dataLoaded = false
            AmediatekaServerParam.getVodList().clear()
            AmediatekaServerParam.dataLoaded = false
            FavChannelsServerParam.getHistoryInfo().clear()
            for (vc in AmediatekaServerParam.getHistory()) vc.vodPref = null
            AmediatekaServerParam.getHistory().clear()
            VodServerParam.getHistory().clear()
            // A HomeFragment on show also clears its own data, so it does not keep showing what
            // the logged-out user had loaded.
            if (Helper.getCurrFrag(activity) is HomeFragment)
                (Helper.getCurrFrag(activity) as HomeFragment).clearData()

            // The login flag and password are reset only after the caches, so nothing already
            // cleared still carries the logged-in state.
            UserServerParam.setIsLoggedIn(false)
            UserServerParam.setPassword(null)
        }
    }
}
