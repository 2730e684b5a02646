/*
 * Builds a video-on-demand category tree from the middleware over HTTP, or from the local DB
 * manager when configured, and keeps it in static lists that every instance shares: the top-level
 * rows, a recommendations row, and history and favourite entries matched against the user's saved
 * data. Each instance carries one request's context (category, season, card view holder or image
 * view), chosen by constructor. A network task runs load, loadChild, loadCover or loadVodContent
 * off the UI thread, then publishData or publishCover pushes the result to the screen. Static
 * finder methods walk vodList after a load has filled it.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.Presenter;

import com.google.gson.Gson;
import com.priletra.android.generic.tv.app.R;
import com.priletra.android.generic.tv.app.helper.DBMHelper;
import com.priletra.android.generic.tv.app.helper.HelperPref;
import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.generic.tv.app.home.home.VodCatCardPresenter;
import com.priletra.android.generic.tv.app.home.search.SearchFragment;
import com.priletra.android.generic.tv.app.home.search.SearchRowsFragment;
import com.priletra.android.generic.tv.app.home.vod.Vod;
import com.priletra.android.generic.tv.app.home.vod.player.PlayerActivity;
import com.priletra.android.generic.tv.app.networking.dbmanager.QData;
import com.priletra.android.generic.tv.app.networking.dbmanager.TMWorks;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QVODCat;
import com.priletra.android.tools.Net;
import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.base.vod.VodCategory;
import com.priletra.android.tools.base.vod.VodContent;
import com.priletra.android.tools.base.vod.VodContentQuality;
import com.priletra.android.tools.base.vod.VodPixInfo;
import com.priletra.android.tools.base.vod.VodPref;
import com.priletra.android.tools.config.AppConfig;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmediatekaServerParam extends ServerParam {
    /**
     * Top-level rows shared by all instances. load and loadFromDBManager clear and refill this
     * list in place and create it only when null, so anyone holding the reference sees the new
     * contents.
     */
    private static List<VodCategory> vodList = new ArrayList<>();
    /**
     * Filled as categories are parsed while the user is logged in. An entry is added only if no
     * entry with the same image id is already present.
     */
    private static List<VodCategory> history = new ArrayList<>();
    /**
     * Favourite categories, added during parsing with the same one-per-image-id rule as history.
     */
    public static List<VodCategory> favs = new ArrayList<>();
    /**
     * Children of the top-level row picked in load. Each matching row replaces the whole content,
     * so the last match in server order wins.
     */
    private static List<VodCategory> recommendations = new ArrayList<>();
    public static OrderComparator orderComparator = new OrderComparator();
    public static HistoryIndexComparator historyIndexComparator = new HistoryIndexComparator();
    public static boolean dataLoaded;

    /**
     * Target of publishCover, set only by the cover constructor.
     */
    private ImageView imageView;
    /**
     * season is read only by publishData, when the activity is a PlayerActivity.
     */
    private VodCategory vodCategory, season;
    private Presenter.ViewHolder itemViewHolder;
    /**
     * Set by the load methods to tell the caller how to update the UI. loadCover never sets it, so
     * it can stay null.
     */
    private ServerResponseStatus serverResponseStatus;
    private List<VodPref> favList = null;

    /**
     * Generic request with a caller-chosen signal and no category, used for the top-level load.
     */
    public AmediatekaServerParam(Activity activity, ServerSignal serverSignal) {
        super(activity, serverSignal);
    }

    /**
     * Series request: publishData later tunes the player's series fragment to season and
     * vodCategory.
     */
    public AmediatekaServerParam(Activity activity, ServerSignal serverSignal, VodCategory vodCategory, VodCategory season, Presenter.ViewHolder itemViewHolder) {
        super(activity, serverSignal);
        this.vodCategory = vodCategory;
        this.season = season;
        this.itemViewHolder = itemViewHolder;
    }

    /**
     * Child-expansion request: the signal is fixed to LOAD_VOD_CHILDREN and itemViewHolder is the
     * card whose spinner loading() and publishData toggle.
     */
    public AmediatekaServerParam(Activity activity, VodCategory vodCategory, Presenter.ViewHolder itemViewHolder) {
        super(activity, ServerSignal.LOAD_VOD_CHILDREN);
        this.vodCategory = vodCategory;
        this.itemViewHolder = itemViewHolder;
    }

    public static List<VodCategory> getHistory() {
        return history;
    }

    public static List<VodCategory> getFavs() {
        return favs;
    }

    /**
     * Cover request: the signal is fixed to LOAD_VOD_COVER and publishCover writes the decoded
     * poster into imageView.
     */
    public AmediatekaServerParam(Activity activity, VodCategory vodCategory, ImageView imageView) {
        super(activity, ServerSignal.LOAD_VOD_COVER);
        this.vodCategory = vodCategory;
        this.imageView = imageView;
    }

    public VodCategory getVodCategory() {
        return vodCategory;
    }

    public Presenter.ViewHolder getItemViewHolder() {
        return itemViewHolder;
    }

    public ServerResponseStatus getServerResponseStatus() {
        return serverResponseStatus;
    }

    public static List<VodCategory> getVodList() {
        return vodList;
    }

    /**
     * Replaces the shared reference, so every static finder works on the new list from then on.
     */
    public static void setVodList(List<VodCategory> vodList) {
        AmediatekaServerParam.vodList = vodList;
    }

    public static List<VodCategory> getRecommendations() {
        return recommendations;
    }

    /**
     * Loads two levels of the tree: the root rows, then each category row's children through one
     * extra request per row, followed by a merge of duplicate rows. When the DB manager is
     * enabled, the HTTP path is skipped entirely.
     */
    public AmediatekaServerParam load(NetworkTask networkTask) {
        Util.log("Trying to load amediateka from server");

        if (AppConfig.isDBManager()) {
            return loadFromDBManager();
        }

        try {
            // Every level uses the same vod-tree-append query with only par changed. Later
            // requests put the parent category id there.
            String url = AppConfig.getMiddlewareUrl() + "?m=vod-tree-append&sid=" + SessionServerParam.getSessionId() + "&par=4&prv=0&cnt=1000&src=0";
            JSONObject jobj = new JSONObject(Net.getStringFromUrl(url, null));
            String err = Priletra.isError(jobj);
            if (err != null) {
                Util.log("Returned amediateka json contains some error: " + err);
                // When Recovery.attempt reports the error as handled, the whole load runs again
                // recursively. Otherwise it returns with serverResponseStatus unchanged.
                if (Recovery.attempt(err, 1, networkTask, activity))
                    return load(networkTask);
                else
                    return this;
            }

            JSONArray jsonArray = jobj.getJSONArray("data");
            // An empty root returns EMPTY_DATA before vodList is cleared, so the previously loaded
            // tree stays in place.
            if (jsonArray.length() <= 0) {
                serverResponseStatus = ServerResponseStatus.EMPTY_DATA;
                return this;
            }

            if (vodList == null)
                vodList = new ArrayList<>(jsonArray.length());
            else
                vodList.clear();

            JSONObject jsonObject;
            VodCategory vc;
            JSONArray childrenData;
            List<VodCategory> rowVodList;
            VodCategory genreRowList;
            // Each row is parsed inside its own try, so a bad row or a failed children request is
            // logged and skipped while the remaining rows still load.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                    vc = parseJsonVodCategory(jsonObject);

                    rowVodList = null;
                    // Children of a category row come from a second request. A child that fails to
                    // parse is dropped without logging.
                    if (vc.isCategory()) {
                        String childrenUrl = AppConfig.getMiddlewareUrl() + "?m=vod-tree-append&sid=" + SessionServerParam.getSessionId() + "&par=" + vc.getId() + "&prv=0&cnt=1000&src=0";
                        JSONObject childrenJson = new JSONObject(Net.getStringFromUrl(childrenUrl, null));
                        childrenData = childrenJson.getJSONArray("data");
                        rowVodList = new ArrayList<>(childrenData.length());

                        for (int j = 0; j < childrenData.length(); j++) {
                            try {
                                jsonObject = childrenData.getJSONObject(j);
                                VodCategory child = parseJsonVodCategory(jsonObject);
                                // loadGenres appends genre rows straight to vodList during this
                                // loop. A genre therefore lands before its parent row, which is
                                // only added after its children are read, and it is not part of
                                // the parent's children.
                                child.setParentName(vc.getName());
                                // genre categories become top-level rows of their own
                                if ((child.getFlugNum() == 0 || child.getFlugNum() == 2048) && child.getType() == 1)
                                    loadGenres(child);
                                else
                                    rowVodList.add(child);
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Rows of type 1 with flag 256 are dropped after their children were fetched.
                    // Those children are discarded too, but genres they produced through
                    // loadGenres stay in vodList.
                    if (vc.getType() == 1 && vc.getFlugNum() == 256) continue;

                    vodList.add(vc);
                    // rowVodList is still null for non-category rows, so such rows end with null
                    // children.
                    vc.setChildren(rowVodList);

                    // A row becomes the recommendations source when it has this fixed id, sits
                    // first in the server array, or carries either of the two names. Later matches
                    // overwrite earlier ones.
                    if (vc.getId() == 521738 || i == 0
                            || vc.getName().equals("Premieres") || vc.getName().equals("\u10de\u10e0\u10d4\u10db\u10d8\u10d4\u10e0\u10d4\u10d1\u10d8")) {
                        if (recommendations == null)
                            recommendations = new ArrayList<>();

                        recommendations.clear();
                        recommendations.addAll(rowVodList);
                    }
                } catch (Exception e) {
                    Util.log("problem while parsing amediateka from json, so skipping " + i + " amedia: " + e.toString());
                }
            }

            // merging arrays
            for (int i = 0; i < vodList.size(); i++) {
                for (int j = 0; j < vodList.size(); j++) {
                    if (i == j) continue;
                    genreRowList = vodList.get(i);
					VodCategory newGen = vodList.get(j);
                    if (genreRowList.getName().equals(newGen.getName())
                            || genreRowList.getId() == newGen.getId()
                    ) {
                        // Gives the surviving row a list to append to when only the removed row
                        // had children.
                        if (genreRowList.getChildren() == null && newGen.getChildren() != null)
                            genreRowList.setChildren(new ArrayList<>());
                        for (int k = 0; newGen.getChildren() != null && k < newGen.getChildren().size(); k++) {
                            VodCategory row = newGen.getChildren().get(k);
                            row.setParentId(genreRowList.getId());
                            genreRowList.getChildren().add(row);
                        }

                        // Removal shifts later rows left. j-- makes the next pass read the row
                        // that moved into slot j, and i-- keeps i on the same row when the removed
                        // one was before it.
                        vodList.remove(newGen);
                        if (j < i) i--;
                        j--;
                    }
                }
            }

            // Set even if every row was skipped, as long as the root request itself succeeded.
            serverResponseStatus = ServerResponseStatus.ADD_ALL_DATA_TO_UI_LIST;

            // historyIndex is the position in FavChannelsServerParam.getHistoryInfo(), so after
            // sorting, history follows that list's order.
            if (UserServerParam.isLoggedIn()) {
                Collections.sort(history, historyIndexComparator);
                Util.log("History was sorted");
            }

            Util.log("first 2 level of amediateka is loaded");
        } catch (Exception e) {
            Util.log("problem while loading amediateka from server: " + e.toString());
            serverResponseStatus = ServerResponseStatus.JSON_PARSING_PROBLEM;
        }
        return this;
    }

    /**
     * Makes a genre its own top-level row with its children fetched by one request. If that
     * request fails, the genre is logged and left out of vodList altogether.
     */
    private void loadGenres(VodCategory genre) {
        try {
            List<VodCategory> rowVodList = null;
            if (genre.isCategory()) {
                String childrenUrl = AppConfig.getMiddlewareUrl() + "?m=vod-tree-append&sid=" + SessionServerParam.getSessionId() + "&par=" + genre.getId() + "&prv=0&cnt=1000&src=0";
                JSONObject childrenJson = new JSONObject(Net.getStringFromUrl(childrenUrl, null));
                JSONArray childrenData = childrenJson.getJSONArray("data");

                rowVodList = new ArrayList<>(childrenData.length());
                for (int j = 0; j < childrenData.length(); j++) {
                    try {
                        JSONObject jsonObject = childrenData.getJSONObject(j);
                        VodCategory child = parseJsonVodCategory(jsonObject);
                        child.setParentName(genre.getName());
                        rowVodList.add(child);
                    } catch (Exception e) {
                    }
                }
            }
            // A non-category genre is still added, with null children.
            vodList.add(genre);
            genre.setChildren(rowVodList);
        } catch (Exception e) {
            Util.log("problem while parsing amediateka genres from json, so skipping amedia: " + e.toString());
        }
    }

    /**
     * Expands vodCategory two levels down, skipping banners at both levels and sorting each level
     * by order, then loads the full content of one leaf so the UI can show it. The expanding flag
     * is set first and cleared in finally, so it is reset on every return path, including the
     * retry and the early cancel.
     */
    public AmediatekaServerParam loadChild(NetworkTask networkTask) {
        vodCategory.setExpanding(true);
        try {
            Util.log("Trying to load child amediateka from server");
            // A cancelled task stops before any request and leaves serverResponseStatus untouched.
            if (networkTask.isCancelled()) return this;

            String url = AppConfig.getMiddlewareUrl() + "?m=vod-tree-append&sid=" + SessionServerParam.getSessionId() + "&par=" + vodCategory.getId() + "&prv=0&cnt=1000&src=0";
            JSONObject jobj = new JSONObject(Net.getStringFromUrl(url, null));
            String err = Priletra.isError(jobj);
            if (err != null) {
                Util.log("Returned amediateka json contains some error: " + err);
                // A recovered error retries the whole expansion recursively.
                if (Recovery.attempt(err, 1, networkTask, activity))
                    return loadChild(networkTask);
                else
                    return this;
            }
            JSONArray jsonArray = jobj.getJSONArray("data");
            // An empty answer reports EMPTY_DATA and keeps the existing children.
            if (jsonArray.length() <= 0) {
                serverResponseStatus = ServerResponseStatus.EMPTY_DATA;
                return this;
            }

            // The existing children list is cleared and refilled in place, so views already bound
            // to it see the new items.
            List<VodCategory> rowVodList = vodCategory.getChildren();
            if (rowVodList == null)
                rowVodList = new ArrayList<>(jsonArray.length());
            else
                rowVodList.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    VodCategory child = parseJsonVodCategory(jsonObject);
                    child.setParentName(vodCategory.getName());
                    // Banners are dropped before they are added. A child that is not a category is
                    // kept but gets no grandchildren request.
                    if (child.isBanner()) continue;
                    rowVodList.add(child);

                    if (!child.isCategory()) continue;
                    String grandchildrenUrl = AppConfig.getMiddlewareUrl() + "?m=vod-tree-append&sid=" + SessionServerParam.getSessionId() + "&par=" + child.getId() + "&prv=0&cnt=1000&src=0";
                    JSONObject grandchildrenJson = new JSONObject(Net.getStringFromUrl(grandchildrenUrl, null));
                    JSONArray grandchildrenData = grandchildrenJson.getJSONArray("data");

                    List<VodCategory> grandchildren = new ArrayList<>(grandchildrenData.length());
                    for (int j = 0; j < grandchildrenData.length(); j++) {
                        try {
                            jsonObject = grandchildrenData.getJSONObject(j);
                            VodCategory grandchild = parseJsonVodCategory(jsonObject);
                            if (grandchild.isBanner()) continue;
                            grandchild.setParentName(child.getName());
                            grandchildren.add(grandchild);
                        } catch (Exception e) {
                        }
                    }
                    // OrderComparator sorts highest order first: orders 1,3,2 end as 3,2,1.
                    Collections.sort(grandchildren, orderComparator);
                    child.setChildren(grandchildren);
                } catch (Exception e) {
                    Util.log("problem while parsing amediateka from json, so skipping " + i + " channel: " + e.toString());
                }
            }

            Collections.sort(rowVodList, orderComparator);
            vodCategory.setChildren(rowVodList);
            this.serverResponseStatus = ServerResponseStatus.ADD_CHILD_DATA;

            // With no saved preference, content is loaded for the first non-banner grandchild of
            // the first non-banner child. The outer break stops after that child even if nothing
            // was found. If the child's children are null, the exception skips the break and the
            // loop tries the next child.
            VodPref vodPref = vodCategory.getVodPref();
            if (vodPref == null) {
                for (int i = 0; i < rowVodList.size(); i++) {
                    try {
                        VodCategory vid = rowVodList.get(i);
                        if (vid.isBanner()) continue;
                        List<VodCategory> onePixList = vid.getChildren();
                        for (int j = 0; j < onePixList.size(); j++) {
                            try {
                                VodCategory pixCategory = onePixList.get(j);
                                if (pixCategory.isBanner()) continue;
                                loadVodContent(networkTask, pixCategory);
                                break;
                            } catch (Exception e) {
                                Util.log("Problem , while trying to expand first vod info, for ui representation (j=" + j + ") -> " + e.toString());
                            }
                        }
                        break;
                    } catch (Exception e) {
                        Util.log("Problem , while trying to expand first vod info, for ui representation (i=" + i + ") -> " + e.toString());
                    }
                }
            } else {
                try {
                    Util.log("Vod prefs: " + vodPref);
                    // A saved preference picks the child by season index and the grandchild by
                    // series index. Example: indexes 2 and 5 load rowVodList[2].children[5].
                    int indexI = vodPref.getSeasonIndex();
                    int indexJ = vodPref.getSeriesIndex();

                    // When the override flag is set, the "i,j" string replaces the saved pair. A
                    // malformed string or out-of-range index lands in the catch below, and no
                    // content is loaded.
                    if (vodCategory.overrideIndexesAndStarTime) {
                        String[] indexes = vodCategory.overriddenIndexes.split(",");
                        indexI = Integer.parseInt(indexes[0]);
                        indexJ = Integer.parseInt(indexes[1]);
                        Util.log("indexes was override, so changing indexes to " + vodCategory.overriddenIndexes);
                    }

                    Util.log("Saved indexes => " + indexI + " , " + indexJ);
                    Util.log("L1 size => " + rowVodList.size() + " | L2 size => " + rowVodList.get(indexI).getChildren().size());
                    VodCategory vid = rowVodList.get(indexI).getChildren().get(indexJ);
                    loadVodContent(networkTask, vid);
                } catch (Exception e) {
                    Util.log("Problem, while trying to load series from saved vodpref: " + e.toString());
                }
            }

            Util.log("child amediateka is loaded");
        } catch (Exception e) {
            // Reached only by failures outside the per-child handlers, such as the first request
            // or its parsing.
            Util.log("problem while loading amediateka from server: " + e.toString());
            serverResponseStatus = ServerResponseStatus.JSON_PARSING_PROBLEM;
        } finally {
            vodCategory.setExpanding(false);
        }
        return this;
    }

    private AmediatekaServerParam loadChildFromDBManager() {
        QData.vodCats.clear();
        TMWorks.appendVODCats(vodCategory.getId(), 0, (short) 100, 0, true);

        if (QData.vodCats != null && QData.vodCats.size() > 0) {
            List<VodCategory> rowVodList = new ArrayList<>(QData.vodCats.size());
            VodCategory child;
            for (int i = 0; i < QData.vodCats.size(); i++) {
                child = DBMHelper.convertQVODCatToVodCategory(QData.vodCats.get(i));
                child.setParentName(vodCategory.getName());
                rowVodList.add(child);
            }
            vodCategory.setChildren(rowVodList);
            Util.log("child school is loaded");
            serverResponseStatus = ServerResponseStatus.ADD_CHILD_DATA;
        }
        return this;
    }

    /**
     * Builds a category from whichever known keys are present. Numeric ids arrive as strings and
     * are parsed. Missing keys leave defaults. Any exception is logged and the partly filled
     * category is still returned, so callers never receive null.
     */
    private VodCategory parseJsonVodCategory(JSONObject jsonObject) {
        VodCategory vc = new VodCategory();
        vc.setAmediateka(true);
        try {
            if (jsonObject.has("id"))
                vc.setId(Integer.parseInt(jsonObject.getString("id")));
            if (jsonObject.has("name"))
                vc.setName(jsonObject.getString("name"));
            if (jsonObject.has("parid"))
                vc.setParentId(Integer.parseInt(jsonObject.getString("parid")));
            if (jsonObject.has("descr"))
                vc.setDescription(jsonObject.getString("descr"));
            if (jsonObject.has("vodid"))
                vc.setItemId(Integer.parseInt(jsonObject.getString("vodid")));
            // type feeds both the type and the category flag, which isCategory() later uses to
            // decide whether children are fetched.
            if (jsonObject.has("type")) {
                int type = jsonObject.getInt("type");
                vc.setType(type);
                vc.setCategory(type);
            }
            // flagnum feeds the expandable, series and flug-number fields from the same value.
            if (jsonObject.has("flagnum")) {
                int flag = jsonObject.getInt("flagnum");
                vc.setExpandable(flag);
                vc.setFlugNum(flag);
                vc.setExpandable(flag);
                vc.setSeries(flag);
            }
            // coverid is also the key that matches this category against history prefs and
            // favourite ids below. An absent coverid leaves the default image id for that
            // comparison.
            if (jsonObject.has("coverid")) {
                vc.setImageId(jsonObject.getInt("coverid"));

                vc.setPosterUrl(getPosterUrl(vc.getImageId()));
                vc.setBannerUrl(getBannerUrl(vc.getImageId()));
            }
            if (jsonObject.has("order")) {
                vc.setOrder(jsonObject.getInt("order"));
            }

            // Only the first history pref whose id equals the image id is used. It sets vodPref
            // and historyIndex (its position), even when an entry with that image id already sits
            // in history and so is not added again.
            if(UserServerParam.isLoggedIn()) {
                List<VodPref> histList = FavChannelsServerParam.getHistoryInfo();

                for (int i = 0, j = histList.size(); i < j; i++) {
                    VodPref vodPref = histList.get(i);
                    if (vodPref.getId() == vc.getImageId()) {
                        vc.setVodPref(vodPref);
                        vc.setHistoryIndex(i);
                        boolean found = false;
                        for (VodCategory vh : history) {
                            if (vh.getImageId() == vc.getImageId()) {
                                found = true;
                                break;
                            }
                        }
                        if (found) break;
                        if (history.contains(vc)) break;
                        history.add(vc);
                        Util.log("history updated for amedia => " + vc.getName() + " => " + vc.getImageId());
                        break;
                    }
                }

                // Favourite matching: a non-matching id sets false, and a match sets true and
                // breaks. The final value is therefore true exactly when some id matched, and
                // false when favoriteIds is non-empty and none matched.
                for (Integer fid : FavChannelsServerParam.favoriteIds) {
                    if (fid == vc.getImageId()) {
                        vc.setFavorite(true);

                        if (favs.contains(vc)) break;
                        boolean found2 = false;
                        for (VodCategory vf : favs) {
                            if (vc.getImageId() == vf.getImageId()) {
                                found2 = true;
                                break;
                            }
                        }
                        if (found2)
                            break;
                        favs.add(vc);
                        Util.log("fav was added => " + vc.getName());
                        break;
                    } else
                        vc.setFavorite(false);
                }
            }

        } catch (Exception e) {
            Util.log("problem with vod json " + vc.getName() + " : " + e.toString());
        }
        return vc;
    }

    /**
     * The poster URL uses the image id minus one while the banner uses it unchanged: coverid 42
     * gives poster base + "41" and banner base + "42".
     */
    private static String getPosterUrl(int id) {
        return AppConfig.getPosterUrl() + (id - 1);
    }

    private static String getBannerUrl(int id) {
        return AppConfig.getBannerUrl() + id;
    }

    /**
     * DB-manager variant of load: TMWorks.appendVODCats fills the shared QData.vodCats list, which
     * is read right after each call. Only entries of TYPE_CAT become rows, each with its children
     * from a second call. If the root is empty, vodList and the status stay as they were.
     */
    private AmediatekaServerParam loadFromDBManager() {
        if (vodList == null)
            vodList = new ArrayList<>();

        QData.vodCats.clear();
        TMWorks.appendVODCats(0, 0, (short) 100, 0, true);
        if (QData.vodCats != null && QData.vodCats.size() > 0) {
            // Copied because each nested append below clears and refills QData.vodCats, which
            // would otherwise overwrite the root list while it is being iterated.
            List<QVODCat> vcs = new ArrayList<>(QData.vodCats);
            vodList.clear();
            QVODCat qvodCat;
            for (int i = 0; i < vcs.size(); i++) {
                qvodCat = vcs.get(i);
                if (qvodCat.nType == QVODCat.TYPE_CAT) {
                    // Cleared before each call so the list holds only this category's children.
                    QData.vodCats.clear();
                    TMWorks.appendVODCats(qvodCat.nID, 0, (short) 100, 0, true);
                    VodCategory vc = DBMHelper.convertQVODCatToVodCategory(qvodCat);
                    List<VodCategory> rowVodList = new ArrayList<>(QData.vodCats.size());
                    VodCategory child;
                    for (int j = 0; j < QData.vodCats.size(); j++) {
                        child = DBMHelper.convertQVODCatToVodCategory(QData.vodCats.get(j));
                        rowVodList.add(child);
                    }
                    vodList.add(vc);
                    vc.setChildren(rowVodList);
                }
            }
            Util.log("first 2 level of school is loaded from dbmanager");
            serverResponseStatus = ServerResponseStatus.ADD_ALL_DATA_TO_UI_LIST;
        }
        return this;
    }

    /**
     * Downloads the poster: HTTPS through the Net helper, anything else through HttpURLConnection
     * with a 1000 ms connect timeout. The bitmap goes into vodCategory and the task is notified.
     * Any failure returns null rather than this, so callers must handle a null result.
     */
    public AmediatekaServerParam loadCover(NetworkTask networkTask) {
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            String url = vodCategory.getPosterUrl();
            if (URLUtil.isHttpsUrl(url)) {
                in = Net.getHttpsInputStream(url);
                vodCategory.setPoster(BitmapFactory.decodeStream(in));
                networkTask.updateProgress(this);
                in.close();
            } else {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(1000);

                in = connection.getInputStream();
                vodCategory.setPoster(BitmapFactory.decodeStream(in));
                networkTask.updateProgress(this);

                in.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            Util.log("problem downloading school cover: " + e.toString());
            return null;
        } finally {
            // Runs after the normal close as well. It covers streams and connections left open
            // when decoding or the progress call throws.
            if (in != null)
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            if (connection != null)
                connection.disconnect();
        }
        return this;
    }

    /**
     * Fetches the expanded record of one item, keyed by its item id, and stores a VodContent on
     * the category. A null vc means vodCategory. id, name, descr, genres, country, iconid,
     * coverid, year and cast are required: if any is missing, the catch reports
     * JSON_PARSING_PROBLEM and no content is stored.
     */
    public AmediatekaServerParam loadVodContent(NetworkTask networkTask, VodCategory vc) {
        Util.log("Trying to load vod content from server");
        if (vc == null) vc = vodCategory;

        try {
            // A cancelled task returns before the request and leaves the expanding flag as it was.
            if (networkTask != null && networkTask.isCancelled()) return this;

            String url = AppConfig.getMiddlewareUrl() + "?m=vod-expand&sid=" + SessionServerParam.getSessionId() + "&vid=" + vc.getItemId() + "&key=AMEDIATEKA";
            JSONObject jobj = new JSONObject(Net.getStringFromUrl(url, null)).getJSONObject("data");
            Util.log("Vod content was retrieved: " + jobj);
            VodContent vodContent = new VodContent();
            vodContent.setId(jobj.getInt("id"));
            vodContent.setName(jobj.getString("name"));
            vodContent.setDescription(jobj.getString("descr"));
            vodContent.setGenre(jobj.getString("genres"));
            vodContent.setCountry(jobj.getString("country"));
            // The icon URL appends iconid unchanged, without the minus-one offset that
            // getPosterUrl applies.
            vodContent.setIconUrl(AppConfig.getPosterUrl() + jobj.getInt("iconid"));
            vodContent.setCoverUrl(AppConfig.getBannerUrl() + jobj.getInt("coverid"));
            vodContent.setYear(Integer.parseInt(jobj.getString("year")));
            vodContent.setCast(jobj.getString("cast"));
            // play 0 marks the content TV-only. A "groups" array read next overrides this: play 0
            // with an empty groups array ends as not TV-only.
            if (jobj.has("play")) {
                int play = jobj.getInt("play");
                vodContent.setOnlyTV(play == 0);
                vodContent.setCanPlay(play);
            }

            try {
                if (jobj.has("groups"))
                    vodContent.setOnlyTV(jobj.getJSONArray("groups").length() > 0);
            } catch (Exception e) {
                Util.log("Problem, while getting groups: " + e.toString());
            }

            if (jobj.has("season"))
                vodContent.setSeason(jobj.getString("season"));
            if (jobj.has("episode"))
                vodContent.setEpisode(jobj.getString("episode"));

            if (jobj.has("contents")) {
                JSONArray contents = jobj.getJSONArray("contents");

                JSONObject qualityJson;
                VodContentQuality vodContentQuality;
                for (int j = 0; j < contents.length(); j++) {
                    qualityJson = contents.getJSONObject(j);
                    vodContentQuality = new VodContentQuality();
                    vodContentQuality.setId(qualityJson.getInt("id"));
                    vodContentQuality.setType(qualityJson.getInt("type"));
                    vodContentQuality.setName(qualityJson.getString("name"));
                    // Audio languages arrive comma-joined: "ru,en" becomes [ru, en].
                    vodContentQuality.setLanguageList(Arrays.asList(qualityJson.getString("audios").split(",")));
                    vodContentQuality.setDuration(qualityJson.getInt("length"));

                    vodContent.getQualities().add(vodContentQuality);

                }

                // When no pix URL is configured, the media URL becomes the pix base for this and
                // later calls.
                if (Util.isEmptyOrNullOrNullStr(AppConfig.getVodPixUrl()))
                    AppConfig.setVodPixUrl(AppConfig.getMediaUrl());

                if (!Util.isEmptyOrNullOrNullStr(AppConfig.getVodPixUrl())) {
                    // Only the quality matching the user's preferred setting is used to fetch
                    // pix/info.json, with 1000 ms passed for both timeout arguments. The parsed
                    // info is then shared by every quality. A failure here is printed and the
                    // content is still stored.
                    VodContentQuality genericQuality = vodContent.getQuality(HelperPref.Companion.getVodQuality(activity));
                    if (genericQuality != null)
                        try {
                            int TIMEOUT = (int) TimeUnit.SECONDS.toMillis(1);
                            JSONObject finaljson = new JSONObject(Net.getStringFromUrl(AppConfig.getVodPixUrl() + genericQuality.getId() + "/pix/info.json", TIMEOUT, TIMEOUT));
                            Util.log("Loaded vod pix info: " + finaljson, Util.LogType.INFO);
                            VodPixInfo vodPixInfo = new Gson().fromJson(finaljson.toString(), VodPixInfo.class);

                            for (VodContentQuality contentQuality : vodContent.getQualities())
                                contentQuality.setVodPixInfo(vodPixInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }
            vc.setVodContent(vodContent);
            Util.log("content: " + vodContent);
        } catch (Exception e) {
            vc.setExpanding(false);
            Util.log("problem while loading school vod content from server: " + e.toString());
            serverResponseStatus = ServerResponseStatus.JSON_PARSING_PROBLEM;
            return this;
        }
        // The expanding flag is cleared on both the success and the failure path, so the card
        // stops showing progress either way.
        vc.setExpanding(false);
        return this;
    }

    public void vodInfoLoaded(NetworkTask task) {
        publishData();
    }

    /**
     * Stops the card spinner, then opens playback. In MainActivity this goes through the search
     * rows fragment when the fragment in contentFragment is the search screen, and through Vod
     * otherwise. In PlayerActivity the series fragment is tuned to season and vodCategory. In any
     * other activity, only the spinner changes.
     */
    public void publishData() {
        if (itemViewHolder != null && itemViewHolder.view instanceof VodCatCardPresenter.VodCardView)
            ((VodCatCardPresenter.VodCardView) itemViewHolder.view).loading(false);

        if (activity instanceof MainActivity) {
            Fragment fragment = Util.getCurrentFragment((FragmentActivity) activity, R.id.contentFragment);
            if (fragment instanceof SearchFragment) {
                SearchRowsFragment searchRowsFragment = ((SearchFragment) fragment).getSearchRowsFragment();
                searchRowsFragment.startPlayer(activity, vodCategory, vodCategory.isAmediateka());
            } else
                Vod.Companion.startPlayer(activity, vodCategory, vodCategory.isAmediateka());
        } else if (activity instanceof PlayerActivity) {
            ((PlayerActivity) activity).getVodDataFragment().getSeriesFragment().tuneToContent(season, vodCategory);
        }
    }

    private void openVodCatGrid() {
    }

    public void openVodPlayback() {
    }

    public void publishCover() {
        // Does nothing without a target view. A null poster clears the image.
        if (imageView != null)
            imageView.setImageBitmap(vodCategory.getPoster());
    }

    /**
     * Searches top-level rows only and returns the first with a matching id, or null.
     */
    public static VodCategory findTopVodCategoryById(int id) {
        for (VodCategory vc : vodList) {
            if (vc.getId() == id)
                return vc;
        }
        return null;
    }

    /**
     * Searches one list without descending. A null list gives null.
     */
    public static VodCategory findVodCategoryById(List<VodCategory> vodCategoryList, int id) {
        if (vodCategoryList == null) return null;
        for (VodCategory vc : vodCategoryList) {
            if (vc.getId() == id)
                return vc;
        }
        return null;
    }

    /**
     * Follows a comma-separated index path from vodList: "1,3" returns vodList[1].children[3]. A
     * non-numeric part, an out-of-range index, or null children before the last index throws.
     */
    public static VodCategory getVodCategoryByIndexes(String overriddenIndexes) {
        if (overriddenIndexes == null) return null;
        VodCategory vc = null;
        String[] indexes = overriddenIndexes.split(",");
        List<VodCategory> curList = vodList;
        for (String index : indexes) {
            vc = curList.get(Integer.parseInt(index));
            curList = vc.getChildren();
        }
        return vc;
    }

    /**
     * Returns the top-level row whose direct child has the given item id. Deeper levels are not
     * searched.
     */
    public static VodCategory findTopVodCategoryByContentId(int id) {
        for (VodCategory vc : vodList) {
            if (vc.getChildren() == null) continue;
            for (VodCategory vcs : vc.getChildren()) {
                if (vcs.getItemId() == id)
                    return vc;
            }
        }
        return null;
    }

    /**
     * Same one-level search as above, matching the child's category id. It logs every row name it
     * passes.
     */
    public static VodCategory findTopVodCategoryByChildId(int categoryId) {
        for (VodCategory vc : vodList) {
            Util.log(vc.getName());
            if (vc.getChildren() == null) continue;
            for (VodCategory vcs : vc.getChildren()) {
                if (vcs.getId() == categoryId)
                    return vc;
            }
        }
        return null;
    }

    /**
     * One-level search by image id that tolerates a null list, null rows and null children.
     */
    public static VodCategory findTopVodCategoryByImageId(int imgId) {
        if (vodList==null) return null;
        for (VodCategory vc : vodList) {
            if(vc==null) continue;
            if(vc.getChildren()!=null)
                for (VodCategory vcs : vc.getChildren()) {
                    if(vcs==null) continue;
                    if (vcs.getImageId() == imgId)
                        return vc;
                }
        }
        return null;
    }

    /**
     * total clears posters of every leaf in the tree, while nodes with children keep theirs.
     * Otherwise only leaves below second-level nodes that have children are cleared, so top rows
     * and their childless children keep posters. The GC call follows to encourage reclaiming the
     * released bitmaps.
     */
    public static void clearSavedBitmaps(boolean total) {
        if (vodList != null && vodList.size() > 0) {
            List<VodCategory> cur;
            Util.log("clearing saved school covers totally: " + total);
            if (total)
                clearSavedBitmaps(vodList);
            else {
                for (VodCategory vc : vodList) {
                    if ((cur = vc.getChildren()) != null) {
                        for (VodCategory vcc : cur) {
                            if ((cur = vcc.getChildren()) != null && cur.size() > 0)
                                clearSavedBitmaps(cur);
                        }
                    }
                }
            }
            System.gc();
        }
    }

    /**
     * Recurses into any node with non-empty children and nulls the poster only on nodes without
     * them.
     */
    private static void clearSavedBitmaps(List<VodCategory> vodCategoryList) {
        List<VodCategory> cur;
        for (VodCategory vcc : vodCategoryList) {
            if ((cur = vcc.getChildren()) != null && cur.size() > 0)
                clearSavedBitmaps(cur);
            else
                vcc.setPoster(null);
        }
    }

    /**
     * Keeps the category's expanding flag and the card's spinner in step.
     */
    public void loading(boolean loading) {
        if (vodCategory != null)
            vodCategory.setExpanding(loading);

        if (itemViewHolder != null && itemViewHolder.view instanceof VodCatCardPresenter.VodCardView)
            ((VodCatCardPresenter.VodCardView) itemViewHolder.view).loading(loading);
    }

    /**
     * Drops Picasso's cached copy of each recommendation poster so the next display downloads it
     * again.
     */
    public static void clearCachedBanners() {
        if (recommendations != null && recommendations.size() > 0) {
            for (VodCategory rec : recommendations)
                Picasso.get().invalidate(rec.getPosterUrl());
        }
    }

    /**
     * Descending by order: orders 5 and 2 give 2 - 5 = -3, so the order-5 item sorts first.
     */
    public static class OrderComparator implements Comparator<VodCategory> {
        @Override
        public int compare(VodCategory vodCategory, VodCategory t1) {
            return t1.getOrder() - vodCategory.getOrder();
        }
    }

    /**
     * Ascending by history index, so the entry whose pref came first in the history info list
     * sorts first.
     */
    public static class HistoryIndexComparator implements Comparator<VodCategory> {
        @Override
        public int compare(VodCategory vodCategory, VodCategory t1) {
            return vodCategory.getHistoryIndex() - t1.getHistoryIndex();
        }
    }
}
