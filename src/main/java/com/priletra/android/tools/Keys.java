/*
 * Groups string and int constants used as keys and fixed values, with generic ones at the top
 * level and nested interfaces each covering one area such as messages, channels, preferences or
 * sessions. Fields of an interface are implicitly public static final, and each one initialized
 * with a literal is a compile-time constant that the compiler copies into every class using it, so
 * a changed value reaches a caller only after that caller is recompiled. Several constants in
 * different groups share the same string value.
 */
package com.priletra.android.tools;

public interface Keys {

    String DATA = "data";
    String MESSAGE = "message";
    String error = "error";
    String CODE = "code";
    String PORT = "port";
    String IP = "ip";
    String command = "command";
    String LOGO = "logo";
    String TIME = "time";
    String ID = "id";
    String NAME = "name";
    String KEY = "key";
    /**
     * TYPE has the same value "type" as DBMMessage.type and VodCategory.LEAFTYPE, so these keys
     * collide when used in one map.
     */
    String TYPE = "type";

    interface DBMMessage{

        String msgge = "msgge";
        String msgen = "msgen";
        String capen = "capen";
        String capge = "capge";
        String type = "type";
        String noesc = "noesc";
        String timer = "timer";
        String iflogin = "iflogin";
        String ifbtn = "ifbtn";
        String ifidle = "ifidle";
        String cmd = "cmd";
        String cmdval = "cmdval";
        String ver = "ver";
        String btns = "btns";
        String over = "over";
        String focus = "focus";
        String align = "align";
        String wrap = "wrap";
        String input = "input";

    }

    interface IPTVAuthorisation {
        String mac = "mac";
        String mode = "mode";
        String status = "status";
        String list = "list";
        /**
         * The value differs from the field name: transactionId is "tid", so search for the value
         * when tracing where it is read.
         */
        String transactionId = "tid";
    }

    interface SilkCast {
        String pair = "pair";
        String amediateka = "amediateka";
        String vod = "vod";
        String channel = "channel";
        String play = "play";
        String reconnected = "reconnected";
        /**
         * CONTENT_NOT_FOUND is the only int in this group, and not_found is a separate string
         * constant with the text "not found".
         */
        int CONTENT_NOT_FOUND = 404;
        String not_found = "not found";
        String found = "found";
        String created = "created";
    }

    interface VODPix {
        String JPEG = "jpeg";
        String WEBP = "webp";
        String PIX = "/pix/";
        String SMALL = "Small";
        String BIG = "Big";
        /**
         * PIX_INFO_JSON equals PIX followed by "info.json" but is its own literal, so changing PIX
         * does not update it.
         */
        String PIX_INFO_JSON = "/pix/info.json";
    }

    interface VodCategory {
        /**
         * ID and NAME repeat the values of the top-level Keys.ID and Keys.NAME.
         */
        String ID = "id";
        String NAME = "name";
        /**
         * Several names here differ from their values, e.g. LEAFTYPE is "type", LOGOBMP_ID is
         * "coverid" and ITEM_ID is "vodid".
         */
        String PARENT_ID = "parid";
        String LEAFTYPE = "type";
        String DESCRIPTION = "descr";
        String LOGOBMP_ID = "coverid";
        String ORDER = "order";
        String FLAG_NUM = "flagnum";
        String ITEM_ID = "vodid";
        String CONTENT_ID = "CONTENTID";
        String CONTENT_URL = "CONTURL";
        String DURATION_MIN = "DURATION_MIN";
        String PIC_URL = "PIC_URL";
        String VOD_ID = "VOD_ID";
    }

    interface Bookmark {
        String REMINDER = "reminder";
    }

    interface Lang {
        /**
         * These are full names, unlike the two-letter codes returned by Language.toString(), e.g.
         * "English" here versus "en" there.
         */
        String ENGLISH = "English";
        String GEORGIAN = "Georgian";
        String RUSSIAN = "Russian";
        /**
         * The _GE constants hold the same three language names in Georgian script, pairing with
         * ENGLISH, GEORGIAN and RUSSIAN above.
         */
        String GEORGIAN_GE = "ქართული";
        String RUSSIAN_GE = "რუსული";
        String ENGLISH_GE = "ინგლისური";
    }

    interface DBManager {
        String LANGUAGE = "lang";
    }

    interface Prefs{
        String APP_LANGUAGE = "APP_LANGUAGE";
        String STBCODE = "STBCODE";
        String STBPIN = "STBPIN";
        String VIDEO_QUALITY = "VIDEO_QUALITY";
        String CHANNEL_ID = "CHANNEL_ID";
        String VOD_LANGUAGE = "VOD_LANGUAGE";

        String VIDEO_TIME_SHIFT = "VIDEO_TIME_SHIFT";
        String URL = "URL";

        String HISTORY = "HISTORY";
        String FAVORITE = "FAVORITE";
        String FAVORITE_VOD = "FAVORITE_VOD";
        String FAVORITE_AMEDIATEKA = "FAVORITE_AMEDIATEKA";

        String VOD_AUTOPLAY = "VOD_AUTOPLAY";
        String INITIAL_MUTE = "INITIAL_MUTE";
        String VOD_QUALITY = "VOD_QUALITY";

        String USER_NAME = "USER_NAME";
        String CREDENTIALS_KEY = "CREDENTIALS_KEY";
        /**
         * The value "USER_CREDENTIALS_TMP" does not share the CREDENTIALS_KEY prefix its name
         * suggests.
         */
        String CREDENTIALS_KEY_TMP = "USER_CREDENTIALS_TMP";

        String SKIP_USER = "SKIP_USER";

        String CONTENT_ITEM_VIEW = "CONTENT_ITEM_VIEW";
        /**
         * Most Prefs values copy their field name, but CHANNEL_LAYOUT, TIMELINE and CHANGE_DIR use
         * camel-case values such as "channelLayoutPrefKey".
         */
        String CHANNEL_LAYOUT = "channelLayoutPrefKey";
        String SILK_CAST_PROXY_URL = "SILK_CAST_PROXY_URL";
        String SILK_CAST_DEVICE_UUID = "SILK_CAST_DEVICE_UUID";

        String BIOMETRIC_APP_ENTER = "BIOMETRIC_APP_ENTER";
        String BIOMETRIC_APP_ENTER_BACKUP_PIN = "BIOMETRIC_APP_ENTER_BACKUP_PIN";
        String KEEPSCREENON = "KEEPSCREENON";
        String TIMELINE = "timeLine";
        String VIBRATE = "VIBRATE";
        /**
         * Prefs.CATEGORY_IDS is "CATEGORY_IDS" while Channel.CATEGORY_IDS is "categoryIds"; the
         * two strings are not equal.
         */
        String CATEGORY_IDS = "CATEGORY_IDS";
        String CHANGE_DIR = "changeDir";
        String SILK_ID_KEY = "SILK_ID_KEY";
        String SILK_ID_TOKEN = "SILK_ID_TOKEN";
    }

    interface ChannelLayout{
        /**
         * Layouts are plain int codes, GRID 0 and LIST 1, so any other int matches neither.
         */
        int GRID = 0;
        int LIST = 1;
    }

    interface Channel{
        String CFG_ID = "cfgsid";
        String VIDEO_FIT = "content_mode";
        String LID = "lid";
        String HTTP_URL = "HTTP_URL";
        String HLS_URL = "HLS_URL";
        String MS_STREAM_ID = "MS_STREAM_ID";
        String MSGID = "MSGID";
        String STREAM_ID = "STREAM_ID";
        /**
         * streamid differs from STREAM_ID only by case and underscore, yet the two strings are
         * unequal under equals.
         */
        String streamid = "streamid";
        String VISIBILITY = "visibility";
        String ALTERNATIVE_LOGO = "alternativeLogo";
        String PLAY_DURATION = "PLAY_DURATION";
        String LOGO_URL = "LOGO_URL";
        String COLOR = "COLOR";
        String FCC_IP = "FCC_IP";
        String FCC_PORT = "FCC_PORT";
        String FCC_STREAM_IP = "FCC_STREAM_IP";
        String FCC_STREAM_PORT = "FCC_STREAM_PORT";
        String TEMPORARY = "TEMPORARY";
        String PLAY = "PLAY";
        String SHOW = "SHOW";
        String PREVIEW = "PREVIEW";
        String PIX_URL = "PIX_URL";
        String PIX_ENABLED = "PIX_ENABLED";
        String CATEGORY_IDS = "categoryIds";
        /**
         * AQUA_PARAMS holds "MEDIA_SERVER_IP", a value that does not follow its field name.
         */
        String AQUA_PARAMS = "MEDIA_SERVER_IP";
        String PHYSICAL_SETTINGS = "physicalSettings";
        String PACKETING_SETTINGS = "packetingSettings";
    }

    interface ChannelCfg{
        String CONFIGURATION_SET = "CONFIGURATION_SET";
        String FCC_ADDRESSES = "FCC_ADDRESSES";
        String AQUA_ADDRESSES = "AQUA_ADDRESSES";
        String PIX_ADDRESSES = "PIX_ADDRESSES";

        String AQUA_CHANNEL_ID = "AQUA_CHANNEL_ID";
        String PIX_CHANNEL_ID = "PIX_CHANNEL_ID";
        String BITRATE = "BITRATE";
        String KEY_NAME = "KEY_NAME";
        String KEY_VALUE = "KEY_VALUE";
        String MULTICAST_IP = "MULTICAST_IP";
        String MULTICAST_PORT = "MULTICAST_PORT";
    }

    interface Epg{
        String TITLE = "title";
        String START = "start";
        String END = "end";
        String STARTTIMES = "startTimes";
        String CHANNELID = "channelId";
        String posterUrl = "posterUrl";
    }

    interface Session{
        /**
         * DEVICE_ID's value ends in "1" and WIFI_NAME is "p_ssid", so neither value follows its
         * field name.
         */
        String DEVICE_ID = "device_id1";
        String DEVICE_NAME = "device_name";
        String OS_VERSION = "os_version";
        String DEVICE_TYPE = "device_type";
        String WIFI_NAME = "p_ssid";
        String IP_ADDRESS = "ipaddress";
        String MAC_ADDRESS = "mac_address";
        String RESOLUTION = "resolution";
        String TIME_ZONE = "time_zone";
        String LOCATION = "location";
        String PLAYER_ID = "player_id";
        String CONNECTION_TYPE = "connection_type";
        /**
         * JNI_STBLess begins with the value of JNI_, so a startsWith check against JNI_ also
         * matches JNI_STBLess.
         */
        String JNI_ = "JNI_";
        String ANDROID = "Android";
        String ANDROIDTV = "AndroidTV";
        String PRILETRA_ANDROID_PLAYER = "PriletraAndroidPlayer";
        String JNI_STBLess = "JNI_STBLess";
    }

    interface Debug{
        String DEBUG_USERS = "debugUsers";
    }

    interface User{
        /**
         * KEYID is "key", the same value as the top-level Keys.KEY.
         */
        String KEYID = "key";
        String USERNAME = "username";
        String STAT = "stat";
        String HASH = "hash";
        String UN = "un";
        String SALT = "salt";
        String PWD = "pwd";
        String MSG = "msg";
    }

    interface Search{
        /**
         * SEARCH and SESSION end in "?q=" and "?channels=", so the query value goes after them,
         * e.g. SEARCH + "news" gives "search.dyn.js?q=news".
         */
        String SEARCH = "search.dyn.js?q=";
        String SESSION_ID = "sessionId";
        String COVER = "cover";
        String SESSION = "set-channels.dyn.js?channels=";
    }

    interface AppUpdate{
        String FORCE_UPDATE = "force";
    }
}
