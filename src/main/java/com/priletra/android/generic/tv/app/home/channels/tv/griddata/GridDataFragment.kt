/*
 * Fills the grid_data_fragment layout with three child screens: EPG cards, channel cards and
 * categories. Once the activity exists, it creates the children and gives the EPG fragment the
 * channel icon, channel name and date-changer views from this layout. It then puts all three into
 * their containers in one transaction and sets three titles in bold. The three fields are
 * lateinit, so they can be read only after onActivityCreated has run.
 */
package com.priletra.android.generic.tv.app.home.channels.tv.griddata

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper

class GridDataFragment : Fragment() {

    lateinit var epgCardRowsFragment: EpgCardRowsFragment
    lateinit var chanCardRowsFragment: ChanCardRowsFragment
    lateinit var catRowsFragment: CatRowsFragment
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.grid_data_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The transaction comes from the activity's fragment manager, not childFragmentManager,
        // and goes on the back stack. If activity is null, nothing is replaced.
        val fragmentTransaction : FragmentTransaction? = activity?.supportFragmentManager?.beginTransaction()
        fragmentTransaction?.addToBackStack(null)
        epgCardRowsFragment = EpgCardRowsFragment()
        // The views are set on the new fragment object before it is added, so they are in place
        // before its own lifecycle starts.
        epgCardRowsFragment.chanIcon = requireView().findViewById<ImageView>(R.id.chanIcon)
        epgCardRowsFragment.chanName = requireView().findViewById<TextView>(R.id.chanName)
        epgCardRowsFragment.epgDateChanger = requireView().findViewById<TextView>(R.id.epgDateChanger)

        chanCardRowsFragment = ChanCardRowsFragment()
        catRowsFragment = CatRowsFragment()

        // The three replacements share one commit, which runs asynchronously after this method
        // returns.
        fragmentTransaction?.replace(R.id.epgGridFragment, epgCardRowsFragment, "")?.
        replace(R.id.chanGridFragment, chanCardRowsFragment, "")?.
        replace(R.id.catGridFragment, catRowsFragment, "")?.
        commit()

        Helper.setFont(activity, requireView().findViewById<TextView>(R.id.chanName), FontName.ONLY_BOLD)
        Helper.setFont(activity, requireView().findViewById<TextView>(R.id.epgDateChanger), FontName.ONLY_BOLD)
        Helper.setFont(activity, requireView().findViewById<TextView>(R.id.channelsTitle), FontName.ONLY_BOLD)
    }


}
