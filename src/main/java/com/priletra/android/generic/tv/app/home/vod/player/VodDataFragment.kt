/*
 * Shows a VOD category's name and hosts a season list and a series list, placing both child
 * fragments into its layout once the activity exists. Callers push the chosen category and season
 * through the updateData overloads and move focus between the two lists.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.tools.base.vod.VodCategory

class VodDataFragment : Fragment() {
    /**
     * Created with this fragment, so later updateData and focus calls reach the same instances
     * that onActivityCreated commits into the containers.
     */
    var seasonFragment: SeasonListFragment = SeasonListFragment()
    var seriesFragment: SeriesListFragment = SeriesListFragment()
    var category : VodCategory = VodCategory()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.vod_data_fargment_kotlin, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Uses the activity's fragment manager, replacing whatever sits in both containers; the
        // transaction goes on the back stack under no name.
        activity?.supportFragmentManager?.beginTransaction()?.apply {
            addToBackStack(null)
            replace(R.id.seasonFragment, seasonFragment, "")
            replace(com.priletra.android.silk.tv.go.R.id.seriesFragment, seriesFragment, "")
            commit()
        }

        Helper.setFont(getActivity(), view!!.findViewById<TextView>(R.id.vodName), FontName.ONLY_BOLD)
    }

    /**
     * The view must exist: before onCreateView or after the view is destroyed, view!! throws.
     */
    fun updateData(cat : VodCategory){
        category = cat
        view!!.findViewById<TextView>(R.id.vodName).text = category.name
        seasonFragment.updateData(cat)

    }

    /**
     * Leaves the title and the season list unchanged and only forwards the chosen season to the
     * series list.
     */
    fun updateData(cat : VodCategory, season : VodCategory){
        category = cat
        seriesFragment.updateData(cat, season)
    }

    fun requestSeasonFocus(){
        seasonFragment.requestFocus()
    }

    fun requestSeriesFocus(){
        seriesFragment.requestFocus()
    }


}
