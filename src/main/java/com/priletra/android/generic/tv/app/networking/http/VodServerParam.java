/*
 * Loads the video-on-demand category tree and item details and hands the results to the UI, either
 * as JSON over HTTP from the middleware or, when AppConfig selects the database manager, through
 * TMWorks and the shared QData buffer. A NetworkTask calls one of the load methods (load,
 * loadChild, loadVodContent, expandVodFromDBM, loadCover). Each one records a ServerResponseStatus
 * or fills the VodCategory it holds. publishData and publishCover then push the outcome to a card,
 * fragment, player activity or image view. The top-level tree lives in the static vodList, which
 * every instance shares and the static find and clear methods read. Favourites matched against
 * saved preferences collect in the static favs list.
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
import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.generic.tv.app.home.home.VodCatCardPresenter;
import com.priletra.android.generic.tv.app.home.search.SearchFragment;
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
import com.priletra.android.tools.base.vod.VodPref;
import com.priletra.android.tools.config.AppConfig;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodServerParam extends ServerParam
{
    /**
     * Outcome of the last load, loadChild or loadVodContent on this instance. It stays null until
     * one of them sets it, and an error path that gives up after a failed recovery leaves it as it
     * was.
     */
    private ServerResponseStatus serverResponseStatus;
    /**
     * Top-level category tree shared by all instances. load and loadFromDBManager clear and refill
     * the same list object when it exists, so code holding the reference sees the new contents.
     */
    private static List<VodCategory> vodList;
    /**
     * Card whose loading indicator publishData and loading switch; only a
     * VodCatCardPresenter.VodCardView view is touched.
     */
    private Presenter.ViewHolder itemViewHolder;
    /**
     * Saved favourites not yet matched to a tree entry. checkOnFav fills it lazily and removes
     * each entry once matched, and lastCheckOnFav turns the leftovers into placeholders and resets
     * it to null.
     */
    private List<VodPref> favList = null;

    /**
     * vodCategory is the item most methods work on; season is only passed on to the player's
     * series fragment in publishData.
     */
    private VodCategory vodCategory, season;
    private ImageView imageView; // cover imageview

    /**
     * Exposed through getHistory; nothing in this class adds to it.
     */
    private static List<VodCategory> history = new ArrayList<>();
    /**
     * Holds the favourite categories found while loading the tree, plus blank placeholders for
     * unmatched ones. Nothing here clears it, and getFavsFromPref stops reading preferences once
     * it holds anything.
     */
    private static List<VodCategory> favs = new ArrayList<>();
    public static List<VodCategory> getHistory()
    {
        return history;
    }
    public static List<VodCategory> getFavs()
    {
        return favs;
    }

    /**
     * Bare constructor for calls that need no category, such as load.
     */
    public VodServerParam( Activity activity, ServerSignal signal )
    {
        super( activity, signal );
    }

    /**
     * Full constructor for cases where a card must show progress and publishData may need the
     * season for the player.
     */
    public VodServerParam( Activity activity, ServerSignal signal, VodCategory vodCategory, VodCategory season, Presenter.ViewHolder itemViewHolder )
    {
        super( activity, signal );
        this.vodCategory = vodCategory;
        this.season = season;
        this.itemViewHolder = itemViewHolder;
    }

    /**
     * Cover constructor: fixes the signal to LOAD_VOD_COVER and keeps the target view for
     * publishCover.
     */
    public VodServerParam( Activity activity, VodCategory vodCategory, ImageView imageView )
    {
        super( activity, ServerSignal.LOAD_VOD_COVER );
        this.vodCategory = vodCategory;
        this.imageView = imageView;
    }

    /**
     * Children constructor: fixes the signal to LOAD_VOD_CHILDREN for loadChild and keeps the card
     * to update.
     */
    public VodServerParam( Activity activity, VodCategory vodCategory, Presenter.ViewHolder itemViewHolder )
    {
        super( activity, ServerSignal.LOAD_VOD_CHILDREN );
        this.vodCategory = vodCategory;
        this.itemViewHolder = itemViewHolder;
    }

    public VodCategory getVodCategory()
    {
        return vodCategory;
    }

    public Presenter.ViewHolder getItemViewHolder()
    {
        return itemViewHolder;
    }

    public ServerResponseStatus getServerResponseStatus()
    {
        return serverResponseStatus;
    }

    public static List<VodCategory> getVodList()
    {
        return vodList;
    }

    public static void setVodList( List<VodCategory> vodList )
    {
        VodServerParam.vodList = vodList;
    }

    /**
     * Builds the first two levels of the tree: one request for the root with par=0, then one per
     * top entry that is a category, with par set to its id. The status becomes
     * ADD_ALL_DATA_TO_UI_LIST or EMPTY_DATA, and any exception outside the per-entry catches gives
     * JSON_PARSING_PROBLEM.
     */
    public VodServerParam load( final NetworkTask networkTask )
    {
        Util.log( "Trying to load school from server" );

        /* DBM */
        if (AppConfig.isDBManager()) {
            // With the database manager configured, no HTTP request is made and the tree comes
            // from TMWorks.
            return loadFromDBManager();
        }
        /* eof DBM */

        UserServerParam.isLoggedIn();

        // now we get vod tree structure from server
        try {
            // retrieving videoteka json data from server
            JSONObject vodTree = new JSONObject( Net.getStringFromUrl( AppConfig.getMiddlewareUrl() + "?m=vod-tree-append&sid=" + SessionServerParam.getSessionId() + "&par=0&prv=0&cnt=1000&src=0", null ) );
            String error = Priletra.isError(vodTree);
            if (error != null) {
                Util.log("Returned channels json contains some error: " + error);
                // When Recovery.attempt reports success the whole load is repeated recursively.
                // Otherwise the method returns at once with the status untouched.
                if (!Recovery.attempt(error, 1, networkTask, this.activity))
                    return this;

                return load(networkTask);
            }
            JSONArray videoteka = vodTree.getJSONArray( "data" );
            if( videoteka.length() > 0 ) {
                // The existing list object is cleared rather than replaced so references taken via
                // getVodList stay valid.
                if( vodList == null )
                    vodList = new ArrayList<>( videoteka.length() );
                else
                    vodList.clear();

                // loading 1st level and 2nd lavel entries
                for( int i = 0; i < videoteka.length(); i++ ) {
                    try {
                        VodCategory topCategory = parseJsonVodCategory( videoteka.getJSONObject( i ) );

                        // filtering off the karaoke category
                        if (topCategory.getName().equals("Karaoke") || topCategory.getId() == 13401) {
                            continue;
                        }

                        // loading second level
                        List<VodCategory> childVodList = null;
                        if( topCategory.isCategory() ) {
                            JSONObject childContainer = new JSONObject( Net.getStringFromUrl( AppConfig.getMiddlewareUrl() + "?m=vod-tree-append&sid=" + SessionServerParam.getSessionId() + "&par=" + topCategory.getId() + "&prv=0&cnt=1000&src=0", null ) );
                            JSONArray videotekaChild = childContainer.getJSONArray( "data" );
                            childVodList = new ArrayList<VodCategory>( videotekaChild.length() );
                            for( int j = 0; j < videotekaChild.length(); j++ ) {
                                // A child that fails to parse is skipped without logging.
                                try {
                                    VodCategory childCat = parseJsonVodCategory( videotekaChild.getJSONObject( j ) );

                                    childCat.setParentName( topCategory.getName() );

                                    // Children with flag number 0 and type 1 go through
                                    // loadGenres, which appends them to the top-level vodList
                                    // rather than to this child list. They therefore appear as top
                                    // entries placed before the parent they came from.
                                    if( childCat.getFlugNum() == 0 && childCat.getType() == 1 )
                                        loadGenres( childCat );
                                    else if (!(childCat.getName().equals("Movies")
                                            || childCat.getName().equals("\u10e4\u10d8\u10da\u10db\u10d4\u10d1\u10d8")
                                            || (childCat.getName().toUpperCase().equals("#\u10e1\u10d8\u10da\u10e5\u10dc\u10d4\u10e2\u10d8\u10d2\u10d8\u10e0\u10e9\u10d4\u10d5\u10d7".toUpperCase()))
                                            || (childCat.getName().toUpperCase().equals("#silknetadvises".toUpperCase())))) {
                                        childVodList.add(childCat);
                                        checkOnFav(childCat);
                                    }
                                } catch( Exception e ) {
                                }
                            }
                        }
                        // The top entry is added even when it is not a category; its children then
                        // stay null, which the find methods skip.
                        vodList.add( topCategory );
                        topCategory.setChildren( childVodList );

                    } catch (Exception e) {
                        Util.log("problem while parsing vod from json, so skipping " + i + " channel: " + e.toString());
                    }
                }
                // merging categories with the same name or id
                for (int i = 0; i < vodList.size(); i++) {
                    for (int j = 0; j < vodList.size(); j++) {
                        if (i != j) {
                            VodCategory parentCategory = vodList.get(i);
                            VodCategory domesticateDubbedCategory = vodList.get(j);
                            if(parentCategory.getName().equals(domesticateDubbedCategory.getName()) || parentCategory.getId() == domesticateDubbedCategory.getId()) {
                                if (domesticateDubbedCategory.getChildren() != null) {
                                    if (parentCategory.getChildren() == null)
                                        parentCategory.setChildren(new ArrayList<VodCategory>());
                                    for (int k = 0; k < domesticateDubbedCategory.getChildren().size(); k++) {
                                        VodCategory childToBeRemoved = domesticateDubbedCategory.getChildren().get(k);
                                        childToBeRemoved.setParentId(parentCategory.getId());
                                        parentCategory.getChildren().add(childToBeRemoved);
                                    }
                                }
                                vodList.remove(domesticateDubbedCategory);
                                if (j < i)
                                    --i;
                                --j;
                            }
                        }
                    }
                }

                serverResponseStatus = ServerResponseStatus.ADD_ALL_DATA_TO_UI_LIST;

                // Runs once per load, after the whole tree has been checked against favourites.
                lastCheckOnFav(); // trying to make last interation on fav

                Util.log("first 2 level of school is loaded");
            } else {
                serverResponseStatus = ServerResponseStatus.EMPTY_DATA;
            }
            return this;
        } catch (Exception e) {
            Util.log("problem while loading vods from server: " + e.toString());
            serverResponseStatus = ServerResponseStatus.JSON_PARSING_PROBLEM;
            return this;
        }

    }

    /**
     * Fetches one level below the given category (only when it is a category) and attaches the
     * result as its children, then appends the category itself to the shared vodList. If the
     * request fails, the error is logged and the category is not added at all. A single bad genre
     * entry is skipped silently.
     */
    private void loadGenres(VodCategory rusarbCategory)
    {
        try {
            List<VodCategory> genreVodList = null;
            if( rusarbCategory.isCategory() ) {
                JSONObject genrContainer = new JSONObject( Net.getStringFromUrl( AppConfig.getMiddlewareUrl() + "?m=vod-tree-append&sid=" + SessionServerParam.getSessionId() + "&par=" + rusarbCategory.getId() + "&prv=0&cnt=1000&src=0", null ) );
                JSONArray genreArray = genrContainer.getJSONArray( "data" );
                genreVodList = new ArrayList<VodCategory>( genreArray.length() );
                for( int j = 0; j < genreArray.length(); j++ ) {
                    try {
                        VodCategory genre = parseJsonVodCategory( genreArray.getJSONObject( j ) );

                        genre.setParentName( rusarbCategory.getName() );
                        genreVodList.add( genre );
                        checkOnFav( genre );
                    } catch( Exception e ) {
                    }
                }
            }
            vodList.add( rusarbCategory );
            rusarbCategory.setChildren( genreVodList );

        } catch( Exception e ) {
            Util.log( "problem while parsing amediateka genres from json, so skipping amedia: " + e.toString() );
        }
    }

    /**
     * Loads two levels below vodCategory, then calls loadVodContent for each grandchild, making
     * one request per category plus one per item. Banner entries are skipped at both levels. The
     * expanding flag stays true for the whole call and is reset in the finally block, which also
     * runs on the early returns.
     */
    public VodServerParam loadChild( final NetworkTask networkTask )
    {
        Util.log( "Trying to load child videoteka from server" );

        /* DBM */
        if (AppConfig.isDBManager()) {
            // Database-manager path; it loads only one level and does not touch the expanding
            // flag.
            return loadChildFromDBManager();
        }
        /* eof DBM */

        try {
            // retrieving subtree VOD data from server
            vodCategory.setExpanding( true );
            // A cancelled task returns here with no status set; the finally block still clears the
            // expanding flag.
            if( networkTask.isCancelled() )
                return this;

            JSONObject videotekaChild = new JSONObject( Net.getStringFromUrl( AppConfig.getMiddlewareUrl()
                    + "?m=vod-tree-append&sid=" + SessionServerParam.getSessionId()
                    + "&par=" + vodCategory.getId()
                    + "&prv=0&cnt=1000&src=0", null ) );
            String error = Priletra.isError(videotekaChild);
            if (error != null) {
                Util.log("Returned amediateka json contains some error: " + error);
                if (!Recovery.attempt(error, 1, networkTask, this.activity))
                    return this;

                // Same retry rule as load: repeated recursively only when Recovery.attempt
                // succeeds.
                return loadChild(networkTask);
            }
            JSONArray youtubeCategoryList = videotekaChild.getJSONArray( "data" );
            if( youtubeCategoryList.length() > 0 ) {

                // The category's existing child list is cleared and refilled in place when
                // present, otherwise a new list is built; either way it is reattached at the end.
                List<VodCategory> childVodList = this.vodCategory.getChildren();
                if( childVodList == null )
                    childVodList = new ArrayList<>( youtubeCategoryList.length() );
                else
                    childVodList.clear();

                // loading 1st level
                for( int i = 0; i < youtubeCategoryList.length(); i++ ) {
                    try {
                        VodCategory amediaCategory = parseJsonVodCategory( youtubeCategoryList.getJSONObject( i ) );
                        amediaCategory.setParentName( this.vodCategory.getName() );

                        if (amediaCategory.isBanner()) // we don't need banner inside banner
                            continue;
                        childVodList.add(amediaCategory);

                        // loading 2nd level
                        if( amediaCategory.isCategory() ) {

                            JSONObject childContainer = new JSONObject( Net.getStringFromUrl( AppConfig.getMiddlewareUrl() + "?m=vod-tree-append&sid=" + SessionServerParam.getSessionId() + "&par=" + amediaCategory.getId() + "&prv=0&cnt=1000&src=0", null ) );
                            JSONArray amediaCat = childContainer.getJSONArray( "data" );
                            List<VodCategory> childVodListList = new ArrayList<VodCategory>( amediaCat.length() );
                            for( int j = 0; j < amediaCat.length(); j++ ) {
                                try {
                                    VodCategory amediaChildCat = parseJsonVodCategory( amediaCat.getJSONObject( j ) );
                                    if( amediaChildCat.isBanner() )
                                        continue;

                                    amediaChildCat.setParentName( amediaCategory.getName() );

                                    // loadVodContent catches its own errors: a failure sets
                                    // JSON_PARSING_PROBLEM but keeps the grandchild, and
                                    // ADD_CHILD_DATA overwrites that status once the loop
                                    // finishes.
                                    childVodListList.add(amediaChildCat);

                                    // Getting vod content for each amedia cat
                                    loadVodContent( networkTask, amediaChildCat );

                                } catch( Exception e ) {
                                }
                            }
                            amediaCategory.setChildren( childVodListList );
                        }

                    } catch( Exception e ) {
                        Util.log( "problem while parsing amediateka from json, so skipping " + i + " channel: " + e.toString() );
                    }
                }
                vodCategory.setChildren( childVodList );
                // Also reached when every entry failed to parse, leaving an empty child list with
                // ADD_CHILD_DATA. An empty response instead gives EMPTY_DATA and leaves the
                // existing children as they were.
                serverResponseStatus = ServerResponseStatus.ADD_CHILD_DATA;

                Util.log("child amediateka is loaded");
            } else {
                serverResponseStatus = ServerResponseStatus.EMPTY_DATA;
            }
        } catch (Exception e) {
            Util.log("problem while loading amediateka from server: " + e.toString());
            serverResponseStatus = ServerResponseStatus.JSON_PARSING_PROBLEM;
            return this;
        }
        finally {
            vodCategory.setExpanding( false );
        }
        return this;
    }

    /**
     * Parses the FAVORITE_VOD preference, a ';'-separated list of Gson-serialised VodPref objects,
     * into favList; two JSON objects joined by ';' give two entries. Does nothing when favs
     * already has entries or the user is not logged in, leaving favList null. A parse error keeps
     * the entries read before it.
     */
    private void getFavsFromPref()
    {
        if( favs.size() > 0 )
            return;
        if( UserServerParam.isLoggedIn() ) {
            String pref = Util.get( this.activity, "FAVORITE_VOD", null );
            try {
                if( !Util.isEmptyOrNull( pref ) ) {
                    favList = new ArrayList<>();
                    String[] favorites = pref.split( ";" );
                    for( String s : favorites ) {
                        VodPref fav = new Gson().fromJson( s, VodPref.class );
                        favList.add( fav );
                    }
                }
            } catch( Exception e ) {
                Util.log( "Problem, while converting saved pref data to vod category" );
            }
        }
    }

    /**
     * The match compares the saved pref id with the category's image id, not its category id.
     */
    private void checkOnFav( VodCategory vod ) // here we check fav saved in preferences
    {
        if( favList == null ) {
            getFavsFromPref();
        }
        if( favList == null )
            return;

        for( VodPref fav: favList ) {
            if( fav.getId() == vod.getImageId() ) { // if vod is fav
                vod.setVodPref( fav );
                vod.setFavorite( true );
                favs.add( vod ); // adding fav to list
                // The break right after is required, because continuing a for-each after removing
                // from the list would throw ConcurrentModificationException. Each saved favourite
                // therefore matches at most one category.
                favList.remove( fav ); // removing fav from favList
                break;
            }
        }
    }

    private void lastCheckOnFav() // adds placeholders for saved favs not found in the vod tree
    {
        if( favList == null || favList.size() == 0 )
            return;
        // Each leftover preference adds one blank VodCategory to favs, so matched and unmatched
        // favourites together give one favs entry per parsed preference.
        for (VodPref fav: favList) {
            // fav not existing in vod list
            VodCategory vod = new VodCategory();
            favs.add( vod );
        }
        // Resetting to null makes the next checkOnFav read preferences again, which
        // getFavsFromPref only does while favs is empty.
        favList.clear();
        favList = null;
    }

    /**
     * Database-manager version of loadChild. It loads one level only into the shared QData.vodCats
     * buffer, clearing it first so earlier results are not mixed in. With no results, the status
     * and children stay unchanged.
     */
    private VodServerParam loadChildFromDBManager() {

        QData.vodCats.clear();
        TMWorks.appendVODCats( vodCategory.getId(), 0, (short) 100, 0, true );
        if( QData.vodCats != null && QData.vodCats.size() > 0 ) {
            List<VodCategory> childVodList = new ArrayList<>( QData.vodCats.size() );
            // loading 2nd level
            for( int j = 0; j < QData.vodCats.size(); j++ ) {
                VodCategory childCat = DBMHelper.convertQVODCatToVodCategory(QData.vodCats.get(j));

                childCat.setParentName( vodCategory.getName() );
                childVodList.add( childCat );
            }
            vodCategory.setChildren(childVodList);

            Util.log("child school is loaded");
            serverResponseStatus = ServerResponseStatus.ADD_CHILD_DATA;
        }

        return this;
    }

    /**
     * Builds a VodCategory from one tree entry, setting each field only when its key exists and
     * parsing string ids to int. If a parse fails, the remaining fields are skipped and the partly
     * filled object is still returned after logging.
     */
    private VodCategory parseJsonVodCategory( JSONObject json )
    {
        VodCategory result = new VodCategory();
        result.setAmediateka( false );
        try {
            if( json.has("id"))
                result.setId(Integer.parseInt(json.getString("id")));

            if( json.has("name"))
                result.setName( json.getString( "name" ) );

            if( json.has("parid"))
                result.setParentId(Integer.parseInt(json.getString("parid")));

            if( json.has("descr"))
                result.setDescription( json.getString( "descr" ) );

            if( json.has("vodid"))
                result.setItemId(Integer.parseInt(json.getString("vodid")));
            // The one type value feeds both the type and the category flag; isCategory decides in
            // load and loadChild whether children are requested.
            if( json.has("type")) {
                int type = json.getInt( "type" );
                    result.setType(type);
                    result.setCategory(type);
            }
            // flagnum is stored as expandable, flag number and series; load checks getFlugNum() ==
            // 0 to choose loadGenres.
            if( json.has("flagnum")) {
                int vodPreExpand = json.getInt( "flagnum" );
                    result.setExpandable( vodPreExpand );
                    result.setFlugNum( vodPreExpand);
                    result.setExpandable(vodPreExpand);
                    result.setSeries(vodPreExpand);
            }
            // The poster URL is derived from the image id, so both are set together.
            if( json.has("coverid")) {
                result.setImageId( json.getInt( "coverid" ) );
                result.setPosterUrl( getPosterUrl( result.getImageId() ) );
            }
            if( json.has("order"))
                result.setOrder(json.getInt("order"));
        }
        catch( Exception e ) {
            Util.log( "problem with vod json " + result.getName() + " : " + e.toString() );
        }
        return result;
    }


    /**
     * Appends the image id to the configured poster prefix; for id 42 the result is that prefix
     * followed by "42".
     */
    private static String getPosterUrl(int imageId)
    {
        return AppConfig.getPosterUrl() + ( imageId + 0 );
    }

    private static String getBannerUrl(int imageId)
    {
        return AppConfig.getBannerUrl() + imageId;
    }

    /**
     * Database-manager version of load. The root result is copied into tmpTree because
     * QData.vodCats is cleared and refilled for each category's children. Only TYPE_CAT entries
     * are kept, each with its children converted. With no root results, vodList and the status are
     * left as they were.
     */
    private VodServerParam loadFromDBManager() {
        if( vodList == null )
            vodList = new ArrayList<>();

            QData.vodCats.clear();
            TMWorks.appendVODCats(0, 0, (short) 100, 0, true);
            if (QData.vodCats != null && QData.vodCats.size() > 0) {
                List<QVODCat> tmpTree = new ArrayList<>(QData.vodCats);
                vodList.clear();
                for (int i = 0; i < tmpTree.size(); i++) {
                    QVODCat youtubeCategory = tmpTree.get(i);
                    if (youtubeCategory.nType == QVODCat.TYPE_CAT) {
                        QData.vodCats.clear();
                        TMWorks.appendVODCats(youtubeCategory.nID, 0, (short) 100, 0, true);

                        VodCategory parent = DBMHelper.convertQVODCatToVodCategory(youtubeCategory);
                        List<VodCategory> childList = new ArrayList<>(QData.vodCats.size());
                        for (int j = 0; j < QData.vodCats.size(); j++) {
                            childList.add(DBMHelper.convertQVODCatToVodCategory(QData.vodCats.get(j)));
                        }
                        vodList.add(parent);
                        parent.setChildren(childList);
                    }
                }

                serverResponseStatus = ServerResponseStatus.ADD_ALL_DATA_TO_UI_LIST;

                Util.log("first 2 level of school is loaded from dbmanager");
            }


        return this;
    }

    /**
     * Downloads vodCategory's poster, stores the decoded bitmap on the category, then calls
     * networkTask.updateProgress. HTTPS URLs use Net.getHttpsInputStream; others use
     * HttpURLConnection with a one-second connect timeout, disconnected afterwards. Data
     * BitmapFactory cannot decode leaves the poster null. Any failure is logged and null is
     * returned instead of this, so callers must expect null.
     */
    public VodServerParam loadCover( final NetworkTask networkTask )
    {
        try {
            InputStream input = null;
            String posterUrl = vodCategory.getPosterUrl();
			if(URLUtil.isHttpsUrl(posterUrl)) {
				input = Net.getHttpsInputStream(posterUrl);
				try {
					vodCategory.setPoster(BitmapFactory.decodeStream(input));
					networkTask.updateProgress(this);
				} finally {
					input.close();
				}
			} else {
				HttpURLConnection connection = ( HttpURLConnection ) new URL( posterUrl ).openConnection();
				try {
					connection.setConnectTimeout(1000);
                    input = connection.getInputStream();
                    try {
                        vodCategory.setPoster( BitmapFactory.decodeStream( input ) );
                        networkTask.updateProgress( this );
                    } finally {
                        input.close();
                    }
                } finally {
                    connection.disconnect();
                }
			}
        } catch( Exception e ) {
            Util.log( "problem downloading school cover: " + e.toString() );
            return null;
        }
        return this;
    }

    /**
     * here we are expanding vod item to get additional data
     */
    public VodServerParam loadVodContent( final NetworkTask networkTask, VodCategory category )
    {
        // Requests vod-expand for the category's item id (vodCategory's when category is null) and
        // stores a VodContent on it. A missing required field (id, name, descr, genres, country,
        // iconid, coverid, year or cast) throws, so nothing is stored and the status becomes
        // JSON_PARSING_PROBLEM. A cancelled task returns before the request with the expanding
        // flag untouched.
        Util.log( "Trying to load vod content from server" );
        try {
            // retrieving videoteka json data from server
            if( category == null )
                category = vodCategory;
            if( networkTask.isCancelled() ) {
                return this;
            }

            JSONObject vodJson;
            String serverResponse;
                serverResponse = Net.getStringFromUrl( AppConfig.getMiddlewareUrl() + "?m=vod-expand&sid=" + SessionServerParam.getSessionId() + "&vid=" + category.getItemId() + "&key=SILKVOD", null );
            vodJson = new JSONObject( serverResponse ).getJSONObject( "data" );
            Util.log( "Vod content was retrieved: " + vodJson );
            VodContent vodContent = new VodContent();
            vodContent.setId( vodJson.getInt( "id" ) );
            vodContent.setName( vodJson.getString( "name" ) );
            vodContent.setDescription( vodJson.getString( "descr" ) );
            vodContent.setGenre( vodJson.getString( "genres" ) );
            vodContent.setCountry( vodJson.getString( "country" ) );
            // iconid goes after the poster prefix and coverid after the banner prefix, whereas
            // parseJsonVodCategory builds the poster URL from coverid.
            vodContent.setIconUrl( AppConfig.getPosterUrl() + vodJson.getInt( "iconid" ) );
            vodContent.setCoverUrl( AppConfig.getBannerUrl() + vodJson.getInt( "coverid" ) );
            // year arrives as a string and is parsed with Integer.valueOf, so a non-numeric year
            // also ends in the error path.
            vodContent.setYear( Integer.valueOf( vodJson.getString( "year" ) ) );
            vodContent.setCast( vodJson.getString( "cast" ) );
            if( vodJson.has( "play" ) )
                vodContent.setCanPlay( vodJson.getInt( "play" ) );

            // A failure reading groups is only logged; content counts as TV-only when the groups
            // array is non-empty.
            try {
                if( vodJson.has( "groups" ) )
                    vodContent.setOnlyTV( vodJson.getJSONArray( "groups" ).length() > 0 );
            }
            catch(Exception ex) {
                Util.log("Problem, while getting groups: " + ex.toString());
            }

            if (vodJson.has("season"))
                vodContent.setSeason(vodJson.getString("season"));

            if (vodJson.has("episode"))
                vodContent.setEpisode(vodJson.getString("episode"));

            if( vodJson.has( "contents" ) ) {
                JSONArray contents = vodJson.getJSONArray( "contents" );
                for( int i = 0; i < contents.length(); i++ ) {
                    JSONObject content = contents.getJSONObject( i );
                    VodContentQuality vodContentQuality = new VodContentQuality();
                    vodContentQuality.setId( content.getInt( "id" ) );
                    vodContentQuality.setType( content.getInt( "type" ) );
                    vodContentQuality.setName( content.getString( "name" ) );
                    // audios is a comma-separated string, so "a,b" becomes a two-item list.
                    // Arrays.asList returns a fixed-size list, so items cannot be added to it.
                    vodContentQuality.setLanguageList( Arrays.asList( content.getString( "audios" ).split( "," ) ) );
                    vodContentQuality.setDuration( content.getInt( "length" ) );
                    vodContent.getQualities().add( vodContentQuality );
                }
            }
            // Content is attached only after every required field parsed, so a failure keeps any
            // earlier content on the category.
            category.setVodContent( vodContent );
            Util.log( "content: " + vodContent );
      } catch( Exception e ) {
            category.setExpanding( false );
            Util.log( "problem while loading school vod content from server: " + e.toString() );
            serverResponseStatus = ServerResponseStatus.JSON_PARSING_PROBLEM;
            return this;

        }
        category.setExpanding( false );
        return this;
    }

    /**
     * Fetches the vod content(details,lanuguages, quality) using dbmanager.
     */
    public VodServerParam expandVodFromDBM( final NetworkTask networkTask ) {
        // Database-manager counterpart of loadVodContent. A null task is accepted, and
        // cancellation is checked only when a task is given. It sets no status and leaves the
        // expanding flag alone.
        if (networkTask != null)
        if( networkTask.isCancelled() ) {
            return this;
        }
        VodContent vodContent = DBMHelper.convertQVodToVodContent(TMWorks.expandVODByID(vodCategory.getItemId()));
        vodCategory.setVodContent(vodContent);
        return this;
    }

    public void vodInfoLoaded( final NetworkTask networkTask )
    {
        this.publishData();
    }

    /**
     * Stops the card's spinner, then opens playback for vodCategory. In MainActivity it goes
     * through the search rows fragment when the fragment in contentFragment is a SearchFragment,
     * otherwise through Vod.Companion.startPlayer. In PlayerActivity the series fragment is tuned
     * to season and the category; other activities get only the card update.
     */
    public void publishData()
    {
        if( this.itemViewHolder != null && this.itemViewHolder.view instanceof VodCatCardPresenter.VodCardView )
            ( ( VodCatCardPresenter.VodCardView ) this.itemViewHolder.view ).loading( false );
        if( this.activity instanceof MainActivity ) {
            Fragment fragment = Util.getCurrentFragment((FragmentActivity) this.activity, R.id.contentFragment);
            if( fragment instanceof SearchFragment ) {
                ( ( SearchFragment ) fragment ).getSearchRowsFragment().startPlayer( this.activity, this.vodCategory, this.vodCategory.isAmediateka() );
            } else {
                Vod.Companion.startPlayer(this.activity, this.vodCategory, this.vodCategory.isAmediateka());
            }
        } else if( this.activity instanceof PlayerActivity ) {
            ( ( PlayerActivity ) this.activity ).getVodDataFragment().getSeriesFragment().tuneToContent( season, this.vodCategory );
        }

    }

    public void openVodPlayback( )
    {

    }

    private void openVodCatGrid()
    {
    }

    /**
     * Shows the bitmap loadCover stored; a null poster clears the view. Only instances built with
     * the cover constructor have an imageView.
     */
    public void publishCover()
    {
        if( imageView != null )
            imageView.setImageBitmap( this.vodCategory.getPoster() );
    }

    /**
     * Returns the first top-level entry with this id. vodList must already be loaded, since it is
     * iterated without a null check.
     */
    public static VodCategory findTopVodCategoryById( int id )
    {
        for( VodCategory category: VodServerParam.vodList ) {
            if( category.getId() == id ) {
                return category;
            }
        }
        return null;
    }

    /**
     * this function go through the vodList data and find vod category by content ID
     * but, not going to far from the top level and second level, only on the level of content
     */
    public static VodCategory findTopVodCategoryByContentId( int id )
    {
        // Returns the top-level parent, not the matching child; vodList must be non-null.
        List<VodCategory> vodList = VodServerParam.vodList;
        int contentId = id;
        // Matches a child's item id. Top entries with null children are skipped.
        for( VodCategory category: vodList ) {
            if( category.getChildren() == null )
                continue;
            for( VodCategory child: category.getChildren() ) {
                if( child.getItemId() == contentId ) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * this function go through the vodList data and find vod by it's id, but not
     * but, not going to far from the top level and second level, only on the second level
     */
    public static VodCategory findTopVodCategoryByChildId( int id )
    {
        // Like findTopVodCategoryByContentId but compares the child's category id instead of its
        // item id, returning the first parent found.
        List<VodCategory> vodList = VodServerParam.vodList;
        for( VodCategory category: vodList ) {
            if( category.getChildren() == null )
                continue;
            for( VodCategory child: category.getChildren() ) {
                if( child.getId() == id ) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * this function go through the vodList data and find the top vod category which has a child with the given image id
     */
    public static VodCategory findTopVodCategoryByImageId( int imageId )
    {
        // Unlike the other finders, tolerates a null vodList and null entries. It compares
        // children's image ids, the same ids checkOnFav uses for favourites.
        List<VodCategory> vodList = VodServerParam.vodList;
        if( vodList == null )
            return null;
        for( VodCategory category: vodList ) {
            if( category == null )
                continue;
            if( category.getChildren() == null )
                continue;
            List<VodCategory> children = category.getChildren();
            for( VodCategory child: children ) {
                if( child == null )
                    continue;
                if( child.getImageId() == imageId ) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * This will help to identify when left menu item is selected and clicked OK, then which vod category it corresponds
     * @param indexes format, for example: 0,1,1 or 1,0
     * the first number (index) goes to vodList and gives vod category
     * the second number gives sub vod category
     */
    public static VodCategory getVodCategoryByIndexes( String indexes )
    {
        // Walks down the tree one index per number. For "1,0" it takes vodList.get(1), say B,
        // moves to B's children, and returns B's first child. Each number must be a valid index
        // and each category before the last must have children, or an exception is thrown; null
        // input returns null.
        if( indexes == null )
            return null;
        VodCategory category = null;
        List<VodCategory> vodList = VodServerParam.vodList;
        String[] nums = indexes.split( "," );
        for( int i=0; i<nums.length; i++) {
            category = vodList.get( Integer.valueOf( nums[i] ) );
            vodList = category.getChildren();
        }
        return category;
    }

    /**
     * With includeTree the whole tree is walked; otherwise the walk starts at the grandchildren
     * lists, so posters on the first two levels survive. System.gc() is only a request to the
     * runtime and follows either walk.
     */
    public static void clearSavedBitmaps( boolean includeTree )
    {
        if(vodList != null && vodList.size()> 0){
            Util.log( "clearing saved school covers totally: " + includeTree );
            if(includeTree) {
                clearSavedBitmaps(vodList);
            } else {
                for(VodCategory category: vodList){
                    List<VodCategory> children = category.getChildren();
                    if(children != null && children.size() > 0){
                        for(VodCategory child: children){
                            List<VodCategory> grandchildren = child.getChildren();
                            if(grandchildren != null && grandchildren.size() > 0) {
                                clearSavedBitmaps(grandchildren);
                            }
                        }
                    }
                }
            }
            System.gc();
        }

    }

    /**
     * Clears posters only on leaves: a category with a non-empty child list keeps its own poster
     * and is descended into instead.
     */
    private static void clearSavedBitmaps(List<VodCategory> list)
    {
        for(VodCategory category: list){
            List<VodCategory> subList = category.getChildren();
            if(subList != null && subList.size() > 0) {
                clearSavedBitmaps(subList);
            } else {
                category.setPoster(null);
            }
        }
    }

    // shows or hides the loading state of the vod item
    public void loading(boolean busy) {
        // Sets the same expanding flag that loadChild and loadVodContent use; a null vodCategory
        // only skips that part.
        if(vodCategory != null) {
            vodCategory.setExpanding( busy );
        }
        if( this.itemViewHolder != null && this.itemViewHolder.view instanceof VodCatCardPresenter.VodCardView )
            ( ( VodCatCardPresenter.VodCardView ) this.itemViewHolder.view ).loading( busy );
    }

    /**
     * Cleaning cached(by picasso) childerens posters(covers)
     * @param categories
     */
    public static void clearCachedVodPosters(List<VodCategory> categories){
        // Invalidates Picasso's memory-cache entry for each child's poster URL, one level below
        // the given categories; their own posters and deeper levels are left alone.
        if(categories != null && categories.size()> 0){
            for(VodCategory category: categories){
                List<VodCategory> children = category.getChildren();
                if(children != null && children.size() > 0){
                    for(VodCategory child: children){
                        Picasso.get().invalidate(child.getPosterUrl());
                    }
                }
            }
        }
    }
}
