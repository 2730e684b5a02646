/*
 * Runs an on-screen keyboard for TV search, where the user builds a query with the remote's D-pad
 * instead of a soft keyboard. onActivityCreated puts SearchRowsFragment into the results container
 * and wires focus links, fonts and listeners on the symbol, number and extra key rows. Each key
 * press edits the query text, and onClick then either starts search(), which sends a
 * SearchServerParam through NetworkTask, or runs clearSearchData() when the query becomes empty.
 * The companion's searchQueryText stores the query so onResume can refill the field. requestFocus
 * and saveSelectedView let the host MainActivity hand focus back and forth between this screen and
 * its side menu.
 */
package com.priletra.android.generic.tv.app.home.search

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.generic.tv.app.networking.http.SearchServerParam
import com.priletra.android.tools.Util

/**
 * Registered as the focus and click listener on every key, so onFocusChange and onClick pick the
 * key's behaviour by switching on the view id.
 */
class SearchFragment: Fragment(), View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Because this value lives in the companion, it outlasts any one fragment instance and all
     * instances share it; search() and clearSearchData() write it.
     */
    companion object {
        // Last entered query, restored into the query field on resume
        var searchQueryText: String = ""
    }

    /**
     * Created along with the fragment, this one instance is put in the results container and later
     * receives focus() and updateData() calls.
     */
    var searchRowsFragment: SearchRowsFragment = SearchRowsFragment()
    /**
     * Holds the view that was focused when saveSelectedView last ran; requestFocus gives focus
     * back to it, and it is null until the first save.
     */
    var curView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.search_kotlin, container, false)
    }

    /**
     * All setup is done here and not in onCreateView because requireView() must already return the
     * inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The results fragment replaces the searchDataFragment container, and the transaction goes
        // on the back stack. If activity is null, the transaction is skipped.
        activity?.supportFragmentManager?.beginTransaction()?.let {transaction ->
            transaction.addToBackStack(null)
            transaction.replace(R.id.searchDataFragment, searchRowsFragment, "").commit()
        }

        Helper.setFont(activity as Activity, requireView().findViewById(R.id.searchQuery), FontName.NBAKADEMIEGEO_BOLD)

        setupSymbols()

        // Chains the number keys from left to right. With three children n0, n1, n2 the links
        // become n0→n1, n1←n0, n1→n2, n2←n1, and n2→n2, so pressing right on the last key leaves
        // focus where it is.
        val childCount = requireView().findViewById<LinearLayout>(R.id.numbersLayout).childCount
        for (i in 0 until childCount) {
            val childAt = requireView().findViewById<LinearLayout>(R.id.numbersLayout).getChildAt(i)
            childAt.isFocusable = true
            childAt.isFocusableInTouchMode = true
            childAt.setOnFocusChangeListener(this)
            Helper.setFont(activity, childAt as TextView, FontName.ONLY_BOLD)

            // On the last child, nextFocusRight points to the child itself so focus cannot run
            // past the end of the row.
            if (i == requireView().findViewById<LinearLayout>(R.id.numbersLayout).childCount - 1) {
                childAt.nextFocusRightId = childAt.id
            }
            else {
                val next = requireView().findViewById<LinearLayout>(R.id.numbersLayout).getChildAt(i + 1)
                childAt.nextFocusRightId = next.id
                next.nextFocusLeftId = childAt.id
            }

            // Every number key sends Up to the key with id a and Down to the space key. Those are
            // fixed targets, not the key directly above or below.
            childAt.nextFocusUpId = requireView().findViewById<TextView>(R.id.a).id
            childAt.setOnClickListener(this)

            childAt.setNextFocusDownId(requireView().findViewById<ImageView>(R.id.space).id)
        }

        // This runs after the loop, so it replaces any left link the loop set on the first number
        // key. requestFocus may later set n0's left link to itself.
        requireView().findViewById<LinearLayout>(R.id.numbersLayout).getChildAt(0).setNextFocusLeftId(
            requireView().findViewById<TextView>(R.id.a).id);

        // Keys in the additional row get the shared focus and click handling, but only TextView
        // children get the bold font.
        val childCount1 = requireView().findViewById<RelativeLayout>(R.id.additionalLayout).childCount
        for (i in 0 until childCount1) {
            val childAt = requireView().findViewById<RelativeLayout>(R.id.additionalLayout).getChildAt(i)
            childAt.setOnFocusChangeListener(this)
            childAt.setOnClickListener(this)
            if (childAt is TextView) {
                Helper.setFont(activity, childAt, FontName.ONLY_BOLD)
            }

            // Pressing D-pad down on any additional key moves focus into the results through
            // searchRowsFragment.focus(). Returning true consumes the event, so default focus
            // search does not run.
            childAt.setOnKeyListener(object: View.OnKeyListener {
                override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        searchRowsFragment.focus()
                        return true
                    }
                    return false
                }
            })
        }
    }

    /**
     * Wires the letter row. It runs once at setup and again after each language switch, so the
     * links are set again whenever keys are relabelled or shown or hidden.
     */
    private fun setupSymbols() {
        val childCount = requireView().findViewById<LinearLayout>(R.id.symbolLayout).childCount
        for (i in 0 until childCount) {
            val childAt = requireView().findViewById<LinearLayout>(R.id.symbolLayout).getChildAt(i)
            childAt.isFocusable = true
            childAt.isFocusableInTouchMode = true
            childAt.setOnFocusChangeListener(this)
            // For a TextView key, the link to the right goes to the next child and that child's
            // link to the left comes back. This assumes at least one child follows every TextView
            // in the row.
            if (childAt is TextView) {
                Helper.setFont(activity, childAt, FontName.ONLY_BOLD)
                val next = requireView().findViewById<LinearLayout>(R.id.symbolLayout).getChildAt(i + 1)
                childAt.nextFocusRightId = next.id
                next.nextFocusLeftId = childAt.id
            }
            else {
                // A child that is not a TextView (an image key such as backspace) keeps right
                // focus on itself and links left to the previous child, so it must not be the
                // first child.
                childAt.nextFocusRightId = childAt.id
                childAt.nextFocusLeftId = requireView().findViewById<LinearLayout>(R.id.symbolLayout).getChildAt(i - 1).id
            }

            // Pressing Up on a letter key keeps focus in place, and pressing Down sends it to n0
            // whatever the column.
            childAt.nextFocusUpId = childAt.id
            childAt.nextFocusDownId = requireView().findViewById<TextView>(R.id.n0).id

            childAt.setOnClickListener(this)
        }
    }

    /**
     * Highlights the focused key with the primary color and sets it back to tvWhite when focus
     * leaves. For ENG and GEO only the text color changes.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v == null) return
        when (v.id) {
            R.id.ENG -> {
                (v as TextView).setTextColor(
                    if (hasFocus)
                        Util.getColorFromRes(activity, R.color.primary)
                    else
                        Util.getColorFromRes(activity, R.color.tvWhite)
                )
            }

            R.id.GEO -> {
                (v as TextView).setTextColor(
                    if (hasFocus)
                        Util.getColorFromRes(activity, R.color.primary)
                    else
                        Util.getColorFromRes(activity, R.color.tvWhite)
                )
            }

            // Backspace and space only get a background change, with no text-color cast, so they
            // need not be TextViews. Resource 0 removes the background.
            R.id.backspace, R.id.space -> {
                v.setBackgroundResource(
                    if (hasFocus)
                        R.drawable.simbol_back
                    else
                        0
                )
            }

            else -> {
                // Any other id is taken to be a TextView key and gets both the background and the
                // color change; the cast fails for any other view type.
                v.setBackgroundResource(
                    if (hasFocus)
                        R.drawable.simbol_back
                    else
                        0
                )
                (v as TextView).setTextColor(
                    if (hasFocus)
                        Util.getColorFromRes(activity, R.color.primary)
                    else
                        Util.getColorFromRes(activity, R.color.tvWhite)
                )
            }
        }
    }

    /**
     * The clicked key decides the edit, and after every edit the query is searched again at once,
     * so each key press sends a new request.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.ENG -> {
                changeToEng()
            }

            R.id.GEO -> {
                changeToGeo()
            }

            // Drops the last character. For example "ab" becomes "a" and search() runs, while "a"
            // becomes "" and clearSearchData() runs instead of a search. Nothing happens when the
            // field is already empty.
            R.id.backspace -> {
                if (requireView().findViewById<TextView>(R.id.searchQuery).text != null
                    && requireView().findViewById<TextView>(R.id.searchQuery).text.isNotEmpty()
                ) {
                    requireView()
                        .findViewById<TextView>(R.id.searchQuery).text = requireView()
                        .findViewById<TextView>(R.id.searchQuery).text.subSequence(
                            0,
                            requireView().findViewById<TextView>(R.id.searchQuery).text.length - 1
                        ).toString()
                    Util.log("searchQuery.text => " + requireView().findViewById<TextView>(R.id.searchQuery).text)
                    if (Util.isEmptyOrNull(requireView().findViewById<TextView>(R.id.searchQuery).text.toString())) {
                        clearSearchData()
                    } else {
                        search()
                    }
                }
            }

            // Adds one space to the end of the current text and searches; a null text counts as
            // empty.
            R.id.space -> {
                val query =
                    requireView().findViewById<TextView>(R.id.searchQuery).text ?: "";
                requireView().findViewById<TextView>(R.id.searchQuery).text = "$query ";
                search()
            }

            else -> {
                // Every other key adds its own label to the query, so what gets typed depends on
                // the current labels set by changeToEng or changeToGeo.
                requireView().findViewById<TextView>(R.id.searchQuery).text =
                    (requireView().findViewById<TextView>(R.id.searchQuery).text ?: "")
                        .toString() + (v as TextView).text.toString()
                search()
            }
        }
    }

    /**
     * Gives the 26 letter keys Latin labels and hides the seven extra keys that only the Georgian
     * layout uses; setupSymbols then wires the letter row again.
     */
    private fun changeToEng() {
        requireView().findViewById<TextView>(R.id.a).text = "a"
        requireView().findViewById<TextView>(R.id.b).text = "b"
        requireView().findViewById<TextView>(R.id.c).text = "c"
        requireView().findViewById<TextView>(R.id.d).text = "d"
        requireView().findViewById<TextView>(R.id.e).text = "e"
        requireView().findViewById<TextView>(R.id.f).text = "f"
        requireView().findViewById<TextView>(R.id.g).text = "g"
        requireView().findViewById<TextView>(R.id.h).text = "h"
        requireView().findViewById<TextView>(R.id.i).text = "i"
        requireView().findViewById<TextView>(R.id.j).text = "j"
        requireView().findViewById<TextView>(R.id.k).text = "k"
        requireView().findViewById<TextView>(R.id.l).text = "l"
        requireView().findViewById<TextView>(R.id.m).text = "m"
        requireView().findViewById<TextView>(R.id.n).text = "n"
        requireView().findViewById<TextView>(R.id.o).text = "o"
        requireView().findViewById<TextView>(R.id.p).text = "p"
        requireView().findViewById<TextView>(R.id.q).text = "q"
        requireView().findViewById<TextView>(R.id.r).text = "r"
        requireView().findViewById<TextView>(R.id.s).text = "s"
        requireView().findViewById<TextView>(R.id.t).text = "t"
        requireView().findViewById<TextView>(R.id.u).text = "u"
        requireView().findViewById<TextView>(R.id.v).text = "v"
        requireView().findViewById<TextView>(R.id.w).text = "w"
        requireView().findViewById<TextView>(R.id.x).text = "x"
        requireView().findViewById<TextView>(R.id.y).text = "y"
        requireView().findViewById<TextView>(R.id.z).text = "z"
        // The extra keys keep their Georgian labels while hidden, so changeToGeo only has to make
        // them visible again.
        requireView().findViewById<TextView>(R.id.gec).text = "ც"
        requireView().findViewById<TextView>(R.id.gec).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.gedz).text = "ძ"
        requireView().findViewById<TextView>(R.id.gedz).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.gew).text = "წ"
        requireView().findViewById<TextView>(R.id.gew).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.gech).text = "ჭ"
        requireView().findViewById<TextView>(R.id.gech).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.gex).text = "ხ"
        requireView().findViewById<TextView>(R.id.gex).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.gej).text = "ჯ"
        requireView().findViewById<TextView>(R.id.gej).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.geh).text = "ჰ"
        requireView().findViewById<TextView>(R.id.geh).visibility = View.GONE
        setupSymbols()
    }

    /**
     * Gives the same 26 keys Georgian letters and shows the seven extra keys, so the Georgian
     * layout has 33 letter keys in all.
     */
    private fun changeToGeo() {
        requireView().findViewById<TextView>(R.id.a).text = "ა"
        requireView().findViewById<TextView>(R.id.b).text = "ბ"
        requireView().findViewById<TextView>(R.id.c).text = "გ"
        requireView().findViewById<TextView>(R.id.d).text = "დ"
        requireView().findViewById<TextView>(R.id.e).text = "ე"
        requireView().findViewById<TextView>(R.id.f).text = "ვ"
        requireView().findViewById<TextView>(R.id.g).text = "ზ"
        requireView().findViewById<TextView>(R.id.h).text = "თ"
        requireView().findViewById<TextView>(R.id.i).text = "ი"
        requireView().findViewById<TextView>(R.id.j).text = "კ"
        requireView().findViewById<TextView>(R.id.k).text = "ლ"
        requireView().findViewById<TextView>(R.id.l).text = "მ"
        requireView().findViewById<TextView>(R.id.m).text = "ნ"
        requireView().findViewById<TextView>(R.id.n).text = "ო"
        requireView().findViewById<TextView>(R.id.o).text = "პ"
        requireView().findViewById<TextView>(R.id.p).text = "ჟ"
        requireView().findViewById<TextView>(R.id.q).text = "რ"
        requireView().findViewById<TextView>(R.id.r).text = "ს"
        requireView().findViewById<TextView>(R.id.s).text = "ტ"
        requireView().findViewById<TextView>(R.id.t).text = "უ"
        requireView().findViewById<TextView>(R.id.u).text = "ფ"
        requireView().findViewById<TextView>(R.id.v).text = "ქ"
        requireView().findViewById<TextView>(R.id.w).text = "ღ"
        requireView().findViewById<TextView>(R.id.x).text = "ყ"
        requireView().findViewById<TextView>(R.id.y).text = "შ"
        requireView().findViewById<TextView>(R.id.z).text = "ჩ"
        requireView().findViewById<TextView>(R.id.gec).text = "ც"
        requireView().findViewById<TextView>(R.id.gec).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.gedz).text = "ძ"
        requireView().findViewById<TextView>(R.id.gedz).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.gew).text = "წ"
        requireView().findViewById<TextView>(R.id.gew).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.gech).text = "ჭ"
        requireView().findViewById<TextView>(R.id.gech).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.gex).text = "ხ"
        requireView().findViewById<TextView>(R.id.gex).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.gej).text = "ჯ"
        requireView().findViewById<TextView>(R.id.gej).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.geh).text = "ჰ"
        requireView().findViewById<TextView>(R.id.geh).visibility = View.VISIBLE
        // The seven keys just made visible take part in the row again, and setupSymbols re-runs so
        // the focus links are laid over them once more.
        setupSymbols()
    }

    /**
     * Empties the stored query and the two result lists kept on SearchServerParam, then asks the
     * results fragment to redraw from the emptied lists.
     */
    private fun clearSearchData() {
        searchQueryText = ""
        SearchServerParam.getSearchListAmedia().clear()
        SearchServerParam.getSearchListVod().clear()
        searchRowsFragment.updateData()
    }

    /**
     * The query is stored before the request goes out, so onResume brings back the text that was
     * last searched.
     */
    private fun search() {
        searchQueryText = requireView().findViewById<TextView>(R.id.searchQuery).text.toString()
        // Builds the request from the activity and the field's current text and hands it to
        // NetworkTask.exec with the flag true.
        NetworkTask.exec(
            SearchServerParam(
                activity,
                requireView().findViewById<TextView>(R.id.searchQuery).text.toString()
            ),
            true
        )
    }

    /**
     * Called when focus comes back to this screen. It points the left link of the first letter
     * key, of n0 and of space to the view itself, so pressing left reaches the key listeners below
     * instead of moving focus.
     */
    fun requestFocus() {
        requireView().findViewById<LinearLayout>(R.id.symbolLayout).getChildAt(0).setNextFocusLeftId(
            requireView().findViewById<LinearLayout>(R.id.symbolLayout).getChildAt(0).id)
        requireView().findViewById<LinearLayout>(R.id.symbolLayout).getChildAt(0).requestFocus()
        requireView().findViewById<LinearLayout>(R.id.symbolLayout).getChildAt(0).setOnKeyListener(
            object: View.OnKeyListener {
                override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
                    // Pressing D-pad left here saves the focused view and opens the side menu
                    // through MainActivity.expandMenu(). When the host is some other activity, the
                    // key is not handled here.
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && activity is MainActivity) {
                        saveSelectedView()
                        (activity as MainActivity).expandMenu()
                        return true
                    }
                    return false
                }
            }
        )

        // Does the same as for the first letter key, so pressing left on n0 also opens the menu.
        requireView().findViewById<TextView>(R.id.n0).setNextFocusLeftId(
            requireView().findViewById<TextView>(R.id.n0).id
        )
        requireView().findViewById<TextView>(R.id.n0).setOnKeyListener(
            object : View.OnKeyListener {
                override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && activity is MainActivity) {
                        saveSelectedView()
                        (activity as MainActivity).expandMenu()
                        return true
                    }
                    return false
                }
            }
        )

        // Space handles left the same way and also sends D-pad down into the results fragment, as
        // the additional keys do.
        requireView().findViewById<ImageView>(R.id.space).setNextFocusLeftId(
            requireView().findViewById<ImageView>(R.id.space).id
        )
        requireView().findViewById<ImageView>(R.id.space).setOnKeyListener(
            object : View.OnKeyListener {
                override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && activity is MainActivity) {
                        saveSelectedView()
                        (activity as MainActivity).expandMenu()
                        return true
                    } else if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        searchRowsFragment.focus()
                        return true
                    }
                    return false
                }
            }
        )

        // The first letter key asked for focus first, so a saved view takes focus from it; when
        // curView is null, the first letter key keeps focus.
        curView?.requestFocus()
    }

    /**
     * Stores whatever view inside this fragment now has focus. The result is null when the
     * fragment has no view or no descendant is focused.
     */
    fun saveSelectedView() {
        curView = view?.findFocus()
    }

    /**
     * Puts the stored query back into the text field; this sets only the text and starts no new
     * search.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextView>(R.id.searchQuery).text = searchQueryText
    }

}
