/*
 * Shows a VOD screen made of a preview pane above a rows fragment. onActivityCreated styles the
 * preview views and places vodRowsFragment into the categorizedVodFragment container, passing the
 * amediateka flag on to it. setupPreviewData fills in the name and poster for a category. When the
 * category lacks details, it blanks the detail fields and asks KNetTask to load them for this
 * fragment; otherwise it goes straight to setupAdditionalData. setupAdditionalData returns without
 * change for any category other than currentVodCat, so details for an earlier selection cannot
 * overwrite the current one.
 */
package com.priletra.android.generic.tv.app.home.vod

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.VodServerParam
import com.priletra.android.generic.tv.app.networking.kotlin.KNetTask
import com.priletra.android.tools.Language
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.vod.VodCategory
import com.priletra.android.tools.base.vod.VodContentMini
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.vod_fragment_kotlin.view.*

class VodFragment : Fragment() {

    // Category last passed to setupPreviewData; setupAdditionalData compares its argument against
    // this with equality before touching any view.
    var currentVodCat: VodCategory? = null
    var vodRowsFragment: VodRowsFragment = VodRowsFragment()
    // Read only in onActivityCreated, so it must be set before then to affect the logo or the rows
    // fragment.
    var amediateka = false

    // Cache application language
    var appLang: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.vod_fragment_kotlin, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When false, the logo image is swapped for logo_silk and its height is fixed at 25 dp
        // converted to pixels.
        if (!amediateka){
            view!!.logo.setImageResource(R.drawable.logo_silk)
            view!!.logo.layoutParams.height = Util.dpToPixel(activity!!, 25.toFloat()).toInt()
            view!!.logo.requestLayout()
        }

        // Set fonts
        Helper.setFont(activity, view!!.previewItemName, FontName.ONLY_BOLD)
        Helper.setFont(activity, view!!.previewItemNameEng, FontName.ONLY_BOLD)
        Helper.setFont(activity, view!!.previewIMDb, FontName.ONLY_BOLD)
        Helper.setFont(activity, view!!.previewItemData, FontName.NBAKADEMIEGEO_BOLD)
        Helper.setFont(activity, view!!.previewItemDescription, FontName.NBAKADEMIEGEO_REGULAR)

        // If activity is null, the transaction is null and every later step, including commit, is
        // skipped.
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        transaction?.addToBackStack(null)
        // Copied before the replace so the rows fragment already holds the flag when it is
        // attached.
        vodRowsFragment.amediateka = amediateka

        transaction
            ?.replace(com.priletra.android.silk.tv.go.R.id.categorizedVodFragment, vodRowsFragment, "")
            ?.commit()

    }

    fun setupPreviewData(data: VodCategory) {

        this.currentVodCat = data

        this.view!!.previewItemName.text = data.name
        Picasso.get().load(data.posterUrl).noFade().into(view!!.previewImage)

        // A missing mini object and an empty IMDb value both count as missing details; the fields
        // are cleared so details of the previous category do not stay visible while new ones load.
        if (data.vodContentMini == null || Util.isEmptyOrNull(data.vodContentMini!!.imdb)) {
            // Set default values
            view!!.previewIMDb.text = ""
            view!!.previewItemData.text = ""
            view!!.previewItemDescription.text = ""
            view!!.previewItemNameEng.text = ""

            (view!!.previewIMDb.layoutParams as RelativeLayout.LayoutParams).setMarginEnd(0)

            // Request additional data
            KNetTask().loadAdditionalVodCatData(
                activity as Activity,
                data = data,
                imdb = null,
                frag = this
            )

        } else {
            setupAdditionalData(data)
        }
    }

    fun setupAdditionalData(data: VodCategory) {

        // Additional safety checks
        if (this.currentVodCat != data) return
        if (data.vodContentMini == null) return

        // In case if additional data exists, proceed with push on UI
        val vodCat = data.vodContentMini as VodContentMini
        this.view!!.previewItemNameEng.text = vodCat.nameEn
        // Example: imdb "7.5" shows "IMDB:7.5" with a 20 dp end margin; an empty value blanks the
        // label and sets the margin to 0.
        if (Util.isEmptyOrNull(vodCat.imdb)) {
            this.view!!.previewIMDb.text = ""
            (this.view!!.previewIMDb.layoutParams as RelativeLayout.LayoutParams).setMarginEnd(0)
        } else {
            this.view!!.previewIMDb.text = "IMDB:" + vodCat.imdb
            (this.view!!.previewIMDb.layoutParams as RelativeLayout.LayoutParams).setMarginEnd(
                Util.dpToPixel(activity as Activity, 20.toFloat()).toInt()
            )
        }

        // Cache application language
        if (appLang == null) appLang =
            Helper.getAppLang(activity, Language.Georgian.toString())
        // appLang is fetched only while null, so this instance keeps the first value it reads.
        val isGeorgian = Language.Georgian.toString() == appLang

        // Example: year 2019 with Georgian selected gives "2019, " followed by genreGe; any other
        // language uses genreEn.
        this.view!!.previewItemData.text =
            vodCat.year.toString() + ", " + if (isGeorgian) vodCat.genreGe else vodCat.genreEn
        this.view!!.previewItemDescription.text =
            if (isGeorgian) vodCat.descriptionGe else vodCat.descriptionEn
    }


    fun requestChannels() {
        this.view!!.categorizedVodFragment.requestFocus()
    }

    override fun onLowMemory() {
        super.onLowMemory()

        Util.log("Memory => VodFragment => onLowMemory")
        Util.log("Clearing cached images...")
        // Clear any loaded images from all VOD rows and banners
        VodServerParam.clearCachedVodPosters(AmediatekaServerParam.getVodList())
        System.gc()
        VodServerParam.clearCachedVodPosters(VodServerParam.getVodList())
        System.gc()
        AmediatekaServerParam.clearCachedBanners()
        System.gc()
        Util.log("Cached images where cleared!")
    }
}
