/*
 * Runs the channel-browsing screen: a preview pane shows the selected channel's name, current
 * programme and an optional image preview, and a container holds ChannelRowsFragment once the
 * activity exists. Callers pass the selected channel to setupPreviewData. It records that channel
 * as curChan, then shows cached programme data or requests it from the network. setupEpgData does
 * the display step and changes nothing for a channel other than curChan. The running image preview
 * is stopped on every new selection and when the fragment stops.
 */
package com.priletra.android.generic.tv.app.home.channels

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.networking.http.EpgServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam
import com.priletra.android.generic.tv.app.pix.PixPreview
import com.priletra.android.tools.Priletra
import com.priletra.android.tools.ScrollPosition
import com.priletra.android.tools.Time
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Channel
import com.priletra.android.tools.base.Epg
import com.priletra.android.tools.config.AppConfig

class ChannelFragment : Fragment() {

    /**
     * Created eagerly and placed into the categorizedChannelFragment container in
     * onActivityCreated.
     */
    var channelRowsFragment: ChannelRowsFragment = ChannelRowsFragment()
    /**
     * Server-adjusted current time in milliseconds, set by the latest setupPreviewData call and
     * used as the reference time for the EPG request.
     */
    var middlewareTime: Long = 0
    /**
     * Last channel passed to setupPreviewData; setupEpgData ignores any other channel.
     */
    private var curChan: Channel? = null
    /**
     * Handle of the running image preview, or null; it is replaced with PixPreview.stop's result
     * before a new preview starts and in onStop.
     */
    private var pixPreview: PixPreview? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.channel_fragment_kotlin, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Helper.setFont(activity, requireView().findViewById(R.id.previewItemName), FontName.ONLY_BOLD)
        Helper.setFont(activity, requireView().findViewById(R.id.previewItemTime), FontName.ONLY_BOLD)
        Helper.setFont(
            activity,
            requireView().findViewById(R.id.previewItemDescription),
            FontName.NBAKADEMIEGEO_BOLD
        )
        // The transaction is added to the back stack, so a back press can undo this replacement.
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        transaction?.addToBackStack(null)
        transaction?.replace(com.priletra.android.silk.tv.go.R.id.categorizedChannelFragment, channelRowsFragment, "")?.commit()
    }

    fun setupPreviewData(data: Channel) {
        curChan = data
        // Stop the previous channel's preview first so its animation does not keep drawing on the
        // shared image view.
        pixPreview = PixPreview.stop(pixPreview)
        val ch =
            requireView().findViewById(R.id.previewItemName) as TextView
        ch.text = data.name
        setupPixPreview(data)
        // Applies the local-to-server offset when one is known and non-zero: local 1,000,000 ms
        // with offset 5,000 gives 1,005,000, while a null or 0 offset keeps the local clock.
        middlewareTime =
            if (SessionServerParam.getTimeDiffBetwLocalToServer() != null && SessionServerParam.getTimeDiffBetwLocalToServer() != 0L)
                System.currentTimeMillis() + SessionServerParam.getTimeDiffBetwLocalToServer()!!
            else
                System.currentTimeMillis()
        // The cache lookup adds the time-zone offset, while the request below receives
        // middlewareTime without it.
        val epgList: List<Epg>? = data.getEpgList(middlewareTime + Time.getTimeZone());
        if ((epgList != null) && (epgList.size > 0)) {
            data.epgs = epgList
            setupEpgData(data)
        } else {
            // Nothing cached: clear the previous channel's programme text so it does not stay
            // under the new name while the request runs.
            val epgTime =
                requireView().findViewById(R.id.previewItemTime) as TextView
            epgTime.text = ""
            val epgData =
                requireView().findViewById(R.id.previewItemDescription) as TextView
            epgData.text = ""
            Log.e("mwTime", "ChannelFragment time final " + Priletra.millisecondsToDate(middlewareTime))
            NetworkTask.exec(EpgServerParam(activity, data, middlewareTime, ScrollPosition.FIRST, false))
        }
    }

    fun setupEpgData(data: Channel) {
        // Drops data for a channel that is no longer the one in the preview, for example data that
        // arrives after the selection moved on.
        if (curChan != data) {
            return
        }
        // Finds the first programme that is not past and shows the one before it as live: with [A
        // past, B past, C not past] the loop stops at i = 2 and shows B. Index 0 is never chosen
        // here because it has no predecessor.
        for (i in 0 until data.epgs.size) {
            if ((!data.epgs[i].isPastNow) && (i > 0)) {
                val epg = data.epgs[i - 1];
                val epgTime =
                    requireView().findViewById(R.id.previewItemTime) as TextView
                epgTime.text = "LIVE " + epg.startTimeStr.toString() + " - " + epg.endTimeStr.toString()
                val epgData =
                    requireView().findViewById(R.id.previewItemDescription) as TextView
                epgData.text = epg.name
                return
            }
        }

        // Reached when no entry after index 0 is not past, e.g. when every programme is already
        // past; the last entry is then shown as live, and an empty list leaves the fields as they
        // are.
        if (data.epgs.size > 0) {
            val epg = data.epgs[data.epgs.size - 1];
            val epgTime =
                requireView().findViewById(R.id.previewItemTime) as TextView
            epgTime.text = "LIVE " + epg.startTimeStr.toString() + " - " + epg.endTimeStr.toString()
            val epgData =
                requireView().findViewById(R.id.previewItemDescription) as TextView
            epgData.text = epg.name
        }
    }

    /**
     * Moves focus into the container holding the channel rows.
     */
    fun requestChannels() {
        requireView().findViewById<FrameLayout>(R.id.categorizedChannelFragment).requestFocus()
    }

    private fun setupPixPreview(channel: Channel) {
        // PIN-protected channels never start an image preview. Otherwise a preview starts only
        // when the current UI structure exists and enables both pix and pix preview, and the
        // channel's URL is neither empty nor a single space.
        if (channel.isPinProtected) return
        val uis = AppConfig.getCurrentUIStructure()
        if (uis != null && uis.isPixEnabled && uis.isPixPreviewEnabled) {
            val url = channel.pixUrl
            if (" " != url && !Util.isEmptyOrNull(url)) {
                pixPreview =
                    PixPreview.start(
                        channel,
                        requireView().findViewById(R.id.previewImage) as ImageView,
                        50,
                        false
                    )

            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the preview when the fragment stops; only the next setupPreviewData call starts a
        // new one.
        pixPreview = PixPreview.stop(pixPreview)
    }

}
