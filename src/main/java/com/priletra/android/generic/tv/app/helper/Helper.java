/*
 * Collects app-wide helpers: applying bundled font files to TextViews, finding the fragment in the
 * main content container, applying the stored interface language, and holding web-socket status in
 * static fields. It also defines shared constants for activity request and result codes and for
 * intent extra keys. The language methods read the APP_LANGUAGE value that DBMHelper.initLang
 * stores.
 */
package com.priletra.android.generic.tv.app.helper;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.priletra.android.generic.tv.app.R;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.base.Channel;

public class Helper {
    public static final int MAIN_SOURCE = 0;
    public static final int EPG_LOADER_INTERVAL = 500;
    public static final int TREE_VOD = 0;
    public static final int TREE_SCHOOL = 1;
    /**
     * Boxed types, so both values are null until their setters are first called; callers that
     * unbox them before that get a NullPointerException.
     */
    private static Integer webSocketErrorMsgCounter;
    private static Boolean isWebSocketOpen;

    /**
     * Activity overload, loading from fonts/ asset paths; Java picks it over the Context overload
     * whenever the argument's static type is Activity, so the two overloads can load different
     * files for the same FontName.
     */
    public static void setFont(Activity a, TextView tv, FontName fontName) {
        if(fontName==null) {
            Util.log("font name is null in setFont method, so skipping font setting");
            return;
        }
        switch(fontName) {
            case ONLY_BOLD:
                Util.setFont(a, tv, "fonts/Olney_Bold.ttf");
                break;
            case NBAKADEMIEGEO_BOLD:
                Util.setFont(a, tv, "fonts/NBAKADEMIEGEO_BOLD.TTF");
                break;
            case NBAKADEMIEGEO_MEDIUM:
                Util.setFont(a, tv, "fonts/NBAKADEMIEGEO_MEDIUM_0.TTF");
                break;
            case NBAKADEMIEGEO_REGULAR:
                Util.setFont(a, tv, "fonts/NBAKADEMIEGEO_REGULAR.TTF");
                break;
        }
    }

    /**
     * Returns null for activities that are not a FragmentActivity; otherwise returns whatever
     * Util.getCurrentFragment finds in R.id.contentFragment.
     */
    public static Fragment getCurrFrag(Activity a) {
        if(!(a instanceof FragmentActivity))
            return null;

        Fragment currentFragment = Util.getCurrentFragment((FragmentActivity) a, R.id.contentFragment);
        return currentFragment;
    }

    /**
     * Context overload, used when the argument's static type is not Activity; it loads from font/
     * paths whose file names differ from those in the Activity overload.
     */
    public static void setFont(Context c, TextView tv, FontName fontName) {
        if(fontName==null) {
            Util.log("font name is null in setFont method, so skipping font setting");
            return;
        }
        switch(fontName) {
            case ONLY_BOLD:
                Util.setFont(c, tv, "font/only_bold.TTF");
                break;
            case NBAKADEMIEGEO_BOLD:
                Util.setFont(c, tv, "font/nbakademiageo_bold.ttf");
                break;
            case NBAKADEMIEGEO_MEDIUM:
                Util.setFont(c, tv, "font/nbakademia_medium.TTF");
                break;
            case NBAKADEMIEGEO_REGULAR:
                Util.setFont(c, tv, "font/nbakademiageo_regular.ttf");
                break;
        }
    }

    public static void initLanguage(Activity a) {
        String init = Util.getStrFromRes(a, R.string.defaultLanguage);
        // Falls back to the R.string.defaultLanguage value when DBMHelper.initLang has not stored
        // an APP_LANGUAGE.
        Util.initLang(a, Util.get(a, "APP_LANGUAGE", init));
    }

    public static String getAppLang(Activity a, String defaultValue){
        String init = Util.getStrFromRes(a, R.string.defaultLanguage);
        // defaultValue is used only when the language resource yields null; it then becomes the
        // fallback for the stored APP_LANGUAGE lookup.
        init = init != null ? init : defaultValue;
        return Util.get(a, "APP_LANGUAGE", init);
    }

    public static void fixSurfaceViewAspectRatio(Activity a, SurfaceView surface, ImageView logo, Channel ch) {
    }

    /**
     * Values passed when starting an activity for a result, to tell which screen answered.
     */
    public interface RequestCode {
        int PLAYBACK_SCREEN = 1;
        int USER_SCREEN = 2;
        int OPEN_USER_PACKAGE = 3;
    }

    public interface ResultCode {
        int REFRESH_CATEGORIES_AND_CHANS = 1;
        int RESET_LAYOUT = 2;
    }

    /**
     * Keys for Intent extras shared between activities; sender and receiver must use the same
     * constant.
     */
    public interface INTENT_EXTRA {
        String CHANNEL_ID = "CHANNEL_ID";
        String CHANNEL_START_TIME = "CHANNEL_START_TIME";
        String GO_BACK = "INTENT_EXTRA_GO_BACK";
        String VOD_INDEXES_LEVEL_2 = "VOD_cat_DATA_string_indexes";
        String AMEDIATEKA = "KEY_IS_AMEDIATEKA";
        String SELECT_VOD_FROM_SEARCH = "SELECT_VOD_FROM_SEARCH";
        String OMEDIA_URL = "INTENT_EXTRA_OMEDIA_URL_POST_DATA";
        String EMPTY_POST_DATA = "OMEDIA_URL_EMPTY_POST_DATA";
        String EXIT_ON_BACKPRESS = "KEY_EXIT_ON_BACKPRESS";
        String SEASON_SERIES_INDEXES ="KEY_STRING_INDEXES_SEASON_SERIES";
    }

    public static Boolean getIsWebSocketOpen() {
        return isWebSocketOpen;
    }

    public static void setIsWebSocketOpen(Boolean isWebSocketOpen) {
        Helper.isWebSocketOpen = isWebSocketOpen;
    }

    public static Integer getWebSocketErrorMsgCounter() {
        return webSocketErrorMsgCounter;
    }

    public static void setWebSocketErrorMsgCounter(Integer webSocketErrorMsgCounter) {
        Helper.webSocketErrorMsgCounter = webSocketErrorMsgCounter;
    }

}
