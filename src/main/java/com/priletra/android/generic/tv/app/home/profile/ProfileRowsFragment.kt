/*
 * Builds a single leanback row of Profile items, made of profile, terms and logout, and forwards
 * item selection and clicks to the owning ProfileFragment. Selecting the profile item builds a
 * language-specific login URL and hands it to the fragment's qr method. The fragment keeps the
 * last selected item holder so that requestFocus can return focus to it. When selectUserPackage is
 * called between onStop and onResume, the next resume reselects a fixed item and restores focus
 * after a short delay.
 */
package com.priletra.android.generic.tv.app.home.profile

import android.os.Bundle
import android.os.Handler

import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.networking.http.UserServerParam
import com.priletra.android.tools.Util
import com.priletra.android.tools.config.AppConfig

class ProfileRowsFragment : RowsSupportFragment(), OnItemViewClickedListener, OnItemViewSelectedListener {

    /**
     * This is the holder from the latest selection callback and is null until the first selection;
     * requestFocus reads it.
     */
    var itemViewHolder: Presenter.ViewHolder? = null
    /**
     * This must be assigned before onActivityCreated, because the presenter is built with it
     * there; otherwise lateinit access throws.
     */
    lateinit var profileFragment: ProfileFragment
    private var selectUserPackage: Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        onItemViewSelectedListener = this
        onItemViewClickedListener = this

        // No focus zoom and no default select effect on the profile row
        val rowPresenter = object:ListRowPresenter(0) {
            override fun isUsingDefaultListSelectEffect(): Boolean {
                return false
            }
        }
        rowPresenter.shadowEnabled = false
        rowPresenter.shadowEnabled = false
        rowPresenter.selectEffectEnabled = false
        adapter = ArrayObjectAdapter(rowPresenter)

        // The `!!` throws if the fragment is not attached to an activity at this point.
        val rowsAdapter = ArrayObjectAdapter(ProfilePresenter(activity!!, profileFragment))
        setupData(rowsAdapter)
        val header = HeaderItem(0, "")
        (adapter as ArrayObjectAdapter).add(ListRow(header, rowsAdapter))
    }

    /**
     * Insertion order fixes the item indices as 0 for profile, 1 for terms and 2 for logout;
     * onResume selects index 1.
     */
    private fun setupData(rowAdapter: ArrayObjectAdapter) {
        val post = setupPostData()
        var strId = Util.getStrFromRes(activity, R.string.profile)
        // Only the profile item carries the post bytes; every item starts with an empty url.
        rowAdapter.add(Profile(strId, R.drawable.silk_profile, "", post))

        strId = Util.getStrFromRes(activity, R.string.termsConditions)
        rowAdapter.add(Profile(strId, R.drawable.silk_terms_and_conditions, "", ByteArray(0)))

        strId = Util.getStrFromRes(activity, R.string.logout)
        rowAdapter.add(Profile(strId, R.drawable.silk_logout, "", ByteArray(0)))
    }

    // Form-encoded account credentials as UTF-8 bytes, empty when no account is set
    private fun setupPostData(): ByteArray {
        var post = ""
        val account = UserServerParam.getAccount()
        if (account != null) {
            // For example, userName "a" yields "u=a&p=" followed by the hash, "&s=" and the salt.
            post += "u=" + account.userName + "&"
            post += "p=" + account.hash + "&"
            post += "s=" + account.salt
            return post.toByteArray()
        }
        return ByteArray(0)
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?, item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?, row: Row?
    ) {
        // Only logout reacts to a click; the other items act on selection alone.
        if (item != null) {
            val profile = item as Profile
            if (profile.iconRes == R.drawable.silk_logout)
                profileFragment.logOut()
        }
    }

    override fun onItemSelected(
        itemViewHolder: Presenter.ViewHolder?, item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?, row: Row?
    ) {
        // The holder is stored even when item is null.
        this.itemViewHolder = itemViewHolder
        if (item != null) {
            // The stored APP_LANGUAGE setting is used first, falling back to the defaultLanguage
            // string resource.
            var language = Util.get(activity, "APP_LANGUAGE", null)
            if (language == null)
                language = Util.getStrFromRes(activity, R.string.defaultLanguage)
            if ("ge" == language)
                // The code "ge" is replaced with "ka", so the profile URL becomes the base URL
                // followed by "/ka/login".
                language = "ka"
            val profile = item as Profile
            when (profile.iconRes) {
                R.drawable.silk_profile -> {
                    profile.url = AppConfig.getProfileUrl() + "/" + language + "/login"
                    // The URL is stored on the Profile and also passed to qr.
                    profileFragment.qr(profile.url)
                }
                R.drawable.silk_packages -> {
                    profile.url = AppConfig.getProfileUrl() + "/" + language + "/login"
                    profileFragment.qr(profile.url)
                }
                R.drawable.silk_terms_and_conditions -> profileFragment.termsAndConditions()
                // Selecting logout calls logOut just as clicking it does.
                R.drawable.silk_logout -> profileFragment.logOut()
            }
        }
    }

    /**
     * This does nothing until some item has been selected.
     */
    fun requestFocus() {
        if (itemViewHolder != null) {
            val view = itemViewHolder!!.view
            view?.requestFocus()
        }
    }

    fun selectUserPackage() {
        selectUserPackage = true
    }

    override fun onStop() {
        super.onStop()
        // Clearing the flag here means a request made before the fragment stops is dropped, so it
        // takes effect only if set between onStop and onResume.
        selectUserPackage = false
    }

    override fun onResume() {
        super.onResume()
        if (selectUserPackage) {
            // This selects item index 1 in row 0 without smooth scrolling; focus is requested 200
            // ms later on the main looper, so it uses whatever holder onItemSelected has stored by
            // then.
            val vh = ListRowPresenter.SelectItemViewHolderTask(1)
            vh.setSmoothScroll(false)
            setSelectedPosition(0, false, vh)
            Handler().postDelayed({ requestFocus() }, 200)
        }
    }
}
