/*
 * Shows the favourites screen: a delete button above a list that is hosted in a child
 * DataFragment. onActivityCreated needs the view from onCreateView; it wires the button's focus,
 * key and click listeners to this fragment, puts the held DataFragment into the container through
 * the activity's fragment manager, and logs an analytics event. Focus moves between the two parts:
 * requestFocus picks the button when the list is empty, D-pad down from the button moves into the
 * list, and a click puts the list into delete mode.
 */
package com.priletra.android.generic.tv.app.home.fav

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FAnalytics
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.tools.Util

class FavFragment : Fragment(), View.OnFocusChangeListener, View.OnKeyListener, View.OnClickListener {

    /**
     * Created once with this fragment and reused on every onActivityCreated; requestFocus reads
     * its adapter, so the fragment must be attached by then.
     */
    val dataFragment: DataFragment = DataFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fav, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.deleteFavs).run {
            onFocusChangeListener = this@FavFragment
        }

        requireView().findViewById<ImageView>(R.id.deleteFavs).run {
            setOnKeyListener(this@FavFragment)
        }

        requireView().findViewById<ImageView>(R.id.deleteFavs).run {
            setOnClickListener(this@FavFragment)
        }

        Helper.setFont(activity, requireView().findViewById<TextView>(R.id.logoText), FontName.ONLY_BOLD)

        super.onActivityCreated(savedInstanceState)

        // If the fragment has no activity, every call on the transaction is skipped and no list is
        // shown. addToBackStack keeps the replacement on the activity's back stack.
        val data = activity?.supportFragmentManager?.beginTransaction()
        data?.addToBackStack(null)
        data?.replace(com.priletra.android.silk.tv.go.R.id.dataFragment, dataFragment, "")
            ?.commit()

        // Send Firebase Analytics: favorite
        FAnalytics.favorite()
        Util.log("Send Firebase Analytics => favorite")
    }

    fun requestFocus() {
        // An empty adapter leaves nothing in the list to focus, so the delete button gets focus
        // instead.
        if (dataFragment.adapter.size() == 0) {
            requireView().findViewById<ImageView>(R.id.deleteFavs).requestFocus()
        } else {
            dataFragment.requestFocus()
        }
    }

    /******* DELETE FAVORTES  *******/
    fun selectDeleteButton(): Boolean {
        return requireView().findViewById<ImageView>(R.id.deleteFavs).requestFocus()
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // The button grows to 1.35 times its size on focus and returns to 1.0 on blur, animated
        // over 200 ms.
        val scale = if (hasFocus) 1.35f else 1.0f
        v?.animate()
            ?.scaleX(scale)
            ?.scaleY(if (hasFocus) 1.35f else 1.0f)
            ?.setDuration(200)
            ?.start()
    }

    /**
     * Returns true for every key and action, including ACTION_UP and keys not listed, so default
     * focus search never moves off the button.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER -> {
                    // Centre and Enter go through performClick, so they reach onClick and turn on
                    // delete mode just as a touch would.
                    requireView().findViewById<ImageView>(R.id.deleteFavs).performClick()
                }

                KeyEvent.KEYCODE_BACK,
                KeyEvent.KEYCODE_DPAD_LEFT -> (activity as MainActivity).expandMenu()
                KeyEvent.KEYCODE_DPAD_DOWN -> dataFragment.requestFocus()
            }
        }
        return true
    }

    override fun onClick(v: View?) {
        dataFragment.deleteMode()
    }

}
