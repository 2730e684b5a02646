/*
 * Hosts two child screens, a banner rows fragment and a channel/VOD fragment, inside the home
 * layout. Once the activity exists, each child is placed into its own container as a separate
 * back-stack transaction. requestChannels moves focus to the channel container, and destroying the
 * view tells both children to clear their data.
 */
package com.priletra.android.generic.tv.app.home.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.priletra.android.generic.tv.app.R
import com.priletra.android.tools.Util

class HomeFragment : Fragment() {
    /**
     * Created once per HomeFragment, so the same child instances are reused when the view is
     * recreated.
     */
    val bannerRowsFragment = BannerRowsFragment()
    val channelHomeFragment = ChannelVodFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.home_fragment_kotlin, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.supportFragmentManager?.beginTransaction()?.addToBackStack(null)?.replace(R.id.bannerFragment, bannerRowsFragment, "")?.commit()
        activity?.supportFragmentManager?.beginTransaction()?.addToBackStack(null)?.replace(com.priletra.android.silk.tv.go.R.id.channelVodFragment, channelHomeFragment, "")?.commit()
        Util.log("HomeFragment onActivityCreated")
    }

    fun requestChannels(){
        // view!! throws if called before onCreateView or after onDestroyView.
        view!!.findViewById<FrameLayout>(R.id.channelVodFragment).requestFocus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearData()
    }

    fun clearData() {
        Util.log("Clear home frag data")
        channelHomeFragment.clearData()
        bannerRowsFragment.clearData()
    }
}
