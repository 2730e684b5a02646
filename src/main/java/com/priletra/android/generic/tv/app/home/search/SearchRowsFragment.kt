/*
 * Shows search results as Leanback rows and opens the player for the result the user clicks.
 * onActivityCreated installs the row presenter and an empty adapter, and each onResume calls
 * updateData to rebuild the rows from SearchServerParam. Selection callbacks store the focused
 * card and its row, which focus, isFirstRow and isLastRow then read. A click matches the result
 * against the local catalogue through Vod lookups. The fragment then either sends a NetworkTask to
 * load the missing data, or calls startPlayer. startPlayer sends PlayerActivity an index path when
 * a local match exists and otherwise passes the item through SearchServerParam.
 */
package com.priletra.android.generic.tv.app.home.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.home.home.VodCatCardPresenter
import com.priletra.android.generic.tv.app.home.vod.Vod
import com.priletra.android.generic.tv.app.home.vod.player.PlayerActivity
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.generic.tv.app.networking.http.SearchServerParam
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.vod.VodCategory

class SearchRowsFragment : RowsSupportFragment(), OnItemViewSelectedListener, OnItemViewClickedListener {

    /**
     * True when the selected item equals the first element of its row's adapter.
     */
    var firstItem = false
    private var row: Row? = null
    /**
     * Holds the most recently selected card; focus() moves focus back to it.
     */
    var itemViewHolder: Presenter.ViewHolder? = null
    /**
     * Set from the clicked item on each click, and read by findLocalVodCategory, so it must be
     * assigned before that lookup runs.
     */
    var amediateka = false


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onItemViewSelectedListener = this
        onItemViewClickedListener = this

        // ZOOM_FACTOR_NONE keeps cards from scaling up when they get focus.
        val listRowPresenter = SearchListRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE)
        listRowPresenter.setShadowEnabled(false)
        listRowPresenter.setShadowEnabled(false)
        listRowPresenter.setSelectEffectEnabled(false)
        // With no header presenter, the only row title is the one SearchListRowPresenter inserts.
        listRowPresenter.setHeaderPresenter(null)
        adapter = ArrayObjectAdapter(listRowPresenter)
    }


    /**
     * Clears the rows and rebuilds at most one row from SearchServerParam.getSearchListAmedia().
     * Any exception is logged and swallowed, so a failure can leave the list empty or half built.
     */
    fun updateData() {
        try {
            val rowsAdapter = adapter as ArrayObjectAdapter
            rowsAdapter.clear()
            rowsAdapter.notifyArrayItemRangeChanged(0, 2)
            if (SearchServerParam.getSearchListAmedia().size > 0) {
                val context = getActivity() as Activity
                val presenter = VodCatCardPresenter(context, true, this)
                val listRowAdapter = ArrayObjectAdapter(presenter)
                for (vodServer in SearchServerParam.getSearchListAmedia()) {
                    val vodCategory = VodCategory()
                    vodCategory.id = vodServer.id
                    vodCategory.vodId = vodServer.vodId
                    vodCategory.isAmediateka = vodServer.isAmediateka
                    vodCategory.poster = vodServer.poster
                    vodCategory.posterUrl = vodServer.posterUrl
                    vodCategory.name = vodServer.nameEn
                    // imageId is the key later used to match this result to a local category. For
                    // example, posterId 41 becomes imageId 42.
                    vodCategory.imageId = (vodServer.posterId + 1)
                    // A series becomes a category, which onItemClicked routes through the category
                    // branch. A movie becomes a non-category, expandable item.
                    vodCategory.isSeries = !vodServer.isMovie
                    vodCategory.isCategory = !vodServer.isMovie
                    vodCategory.isExpandable = vodServer.isMovie
                    listRowAdapter.add(vodCategory)


                }
                val headerchild1: String = Util.getStrFromRes(getActivity() as Activity, R.string.amediateka)
                // Header id 0 means SearchListRowPresenter gives this row no top margin.
                val header = HeaderItem(0, headerchild1)
                (getAdapter() as ArrayObjectAdapter).add(ListRow(header, listRowAdapter))
            }

            rowsAdapter.notifyArrayItemRangeChanged(0, 2);
        } catch (e: Exception) {
            Util.log("Problem while trying to show searched data: " + e)
        }
    }

    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        this.itemViewHolder = itemViewHolder
        this.row = row
        firstItem = ((row as ListRow).adapter?.get(0) == item)
    }


    /**
     * Does nothing for a null or expanding item. Otherwise it either plays at once, when enough
     * data is already held locally or on the item, or first sends a request to load children or
     * content.
     */
    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        val vodCategory = item as VodCategory?
        if (vodCategory == null)
            return
        amediateka = vodCategory.isAmediateka
        Util.log("Searched vod type => " + amediateka + " => " + vodCategory.name + " => " + vodCategory.id)
        if (vodCategory.isExpanding())
            return
        if (vodCategory.isCategory()) {
            val matchingLocalVodCategory = findLocalVodCategory(vodCategory)
            // A local match that has both a preference and children is enough to start the player
            // right away.
            if (matchingLocalVodCategory != null && matchingLocalVodCategory.getVodPref() != null && matchingLocalVodCategory.getChildren() != null) {
                val context = getActivity() as Activity
                startPlayer(context, vodCategory, amediateka)

            } else {
                if (vodCategory.getChildren() == null){
                    if (matchingLocalVodCategory != null)
                        // Copies the local match's preference onto the result before its children
                        // are requested.
                        vodCategory.setVodPref(matchingLocalVodCategory.getVodPref())
                    val context = getActivity() as Activity
                    NetworkTask.exec(Vod.getVodServerParam(context, vodCategory, itemViewHolder as Presenter.ViewHolder, amediateka))

                } else{
                    val context = getActivity() as Activity
                    startPlayer(context, vodCategory, amediateka)
                }

            }

        } else {
            // A non-category result with content can play directly; otherwise its content is
            // requested first.
            if (vodCategory.vodContent == null) {
                val context = getActivity() as Activity
                NetworkTask.exec(Vod.getVodServerParamContent(context, vodCategory, itemViewHolder as Presenter.ViewHolder, amediateka), true)
            } else {
                val context = getActivity() as Activity
                startPlayer(context, vodCategory, amediateka)
            }
        }
    }

    /**
     * Does nothing until some item has been selected.
     */
    fun focus() {
        if (itemViewHolder != null)
            if (itemViewHolder!!.view != null)
                itemViewHolder!!.view.requestFocus()
    }

    /**
     * Moves focus to the space view of MainActivity's search fragment. It throws if the host is
     * not MainActivity or the search fragment has no view yet.
     */
    fun selectSpace() {
        val context = getActivity() as MainActivity
        val searchFrag = context.searchFragment
        if (searchFrag != null) {
            val space: ImageView? = searchFrag.view!!.findViewById(R.id.space)
            space?.requestFocus()
        }
    }


    /**
     * Returns without starting anything when Vod.cantPlay refuses. With a local match, the intent
     * carries index paths and the shared selection is cleared. Without one, the item itself is
     * stored in SearchServerParam and the player starts at season and series "0,0".
     */
    fun startPlayer(activity: Activity, vodCategory: VodCategory, amediateka: Boolean) {
        if (Vod.cantPlay(activity, vodCategory))
            return
        var intent: Intent? = generateIntentWithIndexes(activity, vodCategory, amediateka)
        val positions = "0,0"
        if (intent == null) {
            SearchServerParam.setSelectedItem(vodCategory)
            intent = Intent(activity, PlayerActivity::class.java)
            intent.putExtra("SELECT_VOD_FROM_SEARCH", true)
            intent.putExtra("KEY_STRING_INDEXES_SEASON_SERIES", positions)
        } else {
            SearchServerParam.setSelectedItem(null)
        }
        activity.startActivity(intent)
    }

    /**
     * Returns null when no top category matches or the matched top category has no children.
     * Otherwise it builds "top,nested". For example, a top category at index 3 of Vod.getVodList
     * and a child at index 5 give "3,5".
     */
    private fun generateIntentWithIndexes(activity: Activity, vodCategory: VodCategory, amediateka: Boolean): Intent? {
        var intent: Intent? = null
        var stringIndexes = ""
        var matchingCategory_TopChild: VodCategory?
        Util.log("search category => " + vodCategory.imageId)
        if (vodCategory.isCategory()) {
            matchingCategory_TopChild = Vod.findTopVodCategoryByImageId(vodCategory.imageId, amediateka) ?: return null
         } else {
            matchingCategory_TopChild = Vod.findTopVodCategoryByContentId(vodCategory.itemId, amediateka)
            if (matchingCategory_TopChild == null)
                return null
        }

        val index = Vod.getVodList(amediateka).indexOf(matchingCategory_TopChild)
        stringIndexes += index.toString()

        // Copies the result's loaded children or content onto the matching local child, so the
        // player sees the data that was fetched for the search result.
        if (matchingCategory_TopChild?.getChildren()!= null) {
            var matchingCategory_SecondChild: VodCategory?
            val nestedIndex = findIndexOfVodCategory(matchingCategory_TopChild!!.getChildren()!!, vodCategory)
            matchingCategory_SecondChild = matchingCategory_TopChild!!.getChildren()!!.get(nestedIndex)
            if (vodCategory.isCategory()){
                if (vodCategory.getChildren() != null) {
                    var vodCatSubList = (matchingCategory_TopChild!!.getChildren()!!.get(nestedIndex) as VodCategory)
                    vodCatSubList.setChildren(vodCategory.getChildren())
                }
            } else{
                if (vodCategory.getVodContent() != null) {
                    var vodCatSubList = (matchingCategory_TopChild!!.getChildren()!!.get(nestedIndex) as VodCategory)
                    vodCatSubList.setVodContent(vodCategory.getVodContent())
                }

            }


            stringIndexes += "," + nestedIndex

            intent = Intent(activity, PlayerActivity::class.java)
            intent.putExtra("VOD_cat_DATA_string_indexes", stringIndexes)
            intent.putExtra("KEY_IS_AMEDIATEKA", vodCategory.isAmediateka())
            intent.putExtra("SELECT_VOD_FROM_SEARCH", false)
            var positions = ""
            if (vodCategory.isCategory()) {
                // Reads the start position from the local child's preference. For example, season
                // index 2 and series index 4 give "2,4"; with no preference it is "0,0".
                positions = if (matchingCategory_SecondChild.getVodPref() == null)
                    "0,0"
                else
                    matchingCategory_SecondChild.getVodPref().getSeasonIndex().toString() + "," + matchingCategory_SecondChild.getVodPref().getSeriesIndex()
                intent.putExtra("KEY_STRING_INDEXES_SEASON_SERIES", positions)

            }

            // For a non-category result, positions is still the empty string here.
            intent.putExtra("KEY_STRING_INDEXES_SEASON_SERIES", positions)

        }
        return intent
    }

    /**
     * Returns the index of the first element whose imageId matches, or 0 when none match, so an
     * unmatched result resolves to the first child.
     */
    private fun findIndexOfVodCategory(catLis: MutableList<VodCategory>, category: VodCategory): Int {
        for (vodCategory in catLis) {
            if (vodCategory.imageId == category.imageId)
                return catLis.indexOf(vodCategory)
        }
        return 0
    }


    /**
     * Compares header items by identity. updateData adds at most one row, so that row counts as
     * both first and last.
     */
    fun isFirstRow(): Boolean {
        if (row == null || adapter == null)
            return false
        return row!!.headerItem === (adapter.get(0) as ListRow).headerItem
    }

    fun isLastRow(): Boolean {
        if (row == null || adapter == null)
            return false
        return row!!.headerItem === (adapter!!.get(adapter!!.size() - 1) as ListRow).headerItem
    }

    /**
     * Uses the same lookup as generateIntentWithIndexes but returns the local child itself. It
     * returns null when no top category matches or the top category has no children.
     */
    fun findLocalVodCategory(searchedVodCat: VodCategory): VodCategory? {
        var mainVodCat: VodCategory?
        if (searchedVodCat.isCategory()) {
            mainVodCat = Vod.findTopVodCategoryByImageId(searchedVodCat.imageId, amediateka) ?: return null
        } else {
            mainVodCat = Vod.findTopVodCategoryByContentId(searchedVodCat.itemId, amediateka)
            if (mainVodCat == null)
                return null
        }

        if (mainVodCat!!.getChildren() != null) {
            val catIndex = findIndexOfVodCategory(mainVodCat!!.getChildren()!!, searchedVodCat)
            return mainVodCat!!.getChildren()!!.get(catIndex)
        }
        return null

    }


    /**
     * Rebuilding on every resume keeps the rows in step with the current search list.
     */
    override fun onResume() {
        super.onResume()
        updateData()
    }


}
