/*
 * Parses the "UIStructure" object of a config JSON into feature flags and two nested settings: a
 * channel context menu built from a pipe-separated item string, and a device identification mode.
 * compose is the entry point. It pulls out the nested object and hands it to
 * composeChannelContextMenu, DeviceIdentification.composeItems and parseOtherStructure in that
 * order. Each flag keeps its field default when its key is missing or unreadable. The static
 * helpers read the instance returned by AppConfig.getCurrentUIStructure rather than this one, and
 * return false when there is none.
 */
package com.priletra.android.tools.config;

import com.priletra.android.tools.Util;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This structure specifies whether end devices should be identified by account number or mac.
 * Also it specifies whether guest users are allowed to enter to the account without signing in.
 */
public class UIStructure {
    /**
     * Matched case-insensitively against the deviceIdentification value; any other non-empty value
     * selects user.
     */
    public static final String MAC = "mac";
    public static final String ACCOUNT_NUMBER = "accountNumber";
    /**
     * Created eagerly, so getDeviceIdentification never returns null; all its flags stay false
     * until compose reaches it.
     */
    private final DeviceIdentification deviceIdentification = new DeviceIdentification();
    private boolean guestAllowed = false;
    /**
     * trickPlay and timeshift default to true, and the other flags default to false;
     * parseOtherStructure only overwrites a flag when its key holds a readable boolean.
     */
    private boolean trickPlay = true;
    private boolean timeshift = true;
    private boolean bookmark = false;
    private boolean multyAudio = false;
    /**
     * Stays null unless the items string has at least one non-empty segment, which is what
     * hasChannelContextMenu tests.
     */
    private ChannelContextMenu channelContextMenu;
    private boolean pixEnabled = false;
    private boolean pixPreviewEnabled = false;

    public ChannelContextMenu getChannelContextMenu() {
        return channelContextMenu;
    }

    public DeviceIdentification getDeviceIdentification() {
        return deviceIdentification;
    }

    public boolean hasChannelContextMenu() {
        return channelContextMenu != null;
    }

    public boolean isGuestAllowed() {
        return guestAllowed;
    }

    public boolean isTrickPlay() {
        return trickPlay;
    }

    public boolean isTimeshift() {
        return timeshift;
    }

    public boolean isBookmark() {
        return bookmark;
    }

    public boolean isMultyAudio() {
        return multyAudio;
    }

    public boolean isPixEnabled() {
        return pixEnabled;
    }

    public boolean isPixPreviewEnabled(){
        return pixPreviewEnabled;
    }

    /**
     * Splits on a literal pipe to decide whether a menu exists at all, then gives the whole raw
     * string to composeItems. For example, "|favorite" splits into "" and "favorite": the empty
     * part is skipped and the second creates the menu. "||" splits into zero parts because
     * trailing empty strings are dropped, so the method returns at the length check.
     */
    private void composeChannelContextMenu(JSONObject jsonObject) {
        if (jsonObject == null) return;
        if (!jsonObject.has(KEY.channelContextMenuItems)) return;
        String items = null;
        try {
            items = jsonObject.getString(KEY.channelContextMenuItems);
        } catch (JSONException e) {
            Util.log("There was some problem, while trying to parse channelContextMenuItems from json: " + e.toString());
        }
        if (Util.isEmptyOrNull(items)) return;
        String[] split = items.split("\\|");
        if (split.length <= 0) return;
        for (String item : split) {
            if (Util.isEmptyOrNull(item)) continue;
            // The loop only proves that some segment is non-empty; it creates the menu once and
            // stops.
            channelContextMenu = new ChannelContextMenu();
            break;
        }
        if (channelContextMenu == null) return;
        channelContextMenu.composeItems(items);
    }

    /**
     * Leaves every field untouched if the JSON is null, lacks the key, or holds a non-object
     * there. The three parse steps read independent keys from the same nested object.
     */
    void compose(JSONObject jsonObject) {
        if (jsonObject == null) return;
        if (!jsonObject.has(KEY.UIStructure)) {
            Util.log("config does not have UIStructure filed");
            return;
        }
        JSONObject structure;
        try {
            structure = jsonObject.getJSONObject(KEY.UIStructure);
        } catch (JSONException e) {
            Util.log("There was some problem while trying to parse UIStructure from josn: " + e.toString());
            return;
        }
        composeChannelContextMenu(structure);
        deviceIdentification.composeItems(structure);
        parseOtherStructure(structure);
    }

    /**
     * Each of the seven keys follows the same pattern. With org.json, getBoolean accepts a boolean
     * or the strings "true"/"false" in any case, and anything else throws, which keeps the field's
     * default. The JSON key is "multiAudio" while the field is multyAudio.
     */
    private void parseOtherStructure(JSONObject structure) {
        if (structure.has(KEY.guestAllowed)) {
            try {
                guestAllowed = structure.getBoolean(KEY.guestAllowed);
            } catch (JSONException e) {
                Util.log("Problem while retrieving guestAllowed from json, so by default guestAllowed will be false! " + e.toString());
            }
        } else {
            Util.log("There is no guestAllowed filed in json, so by default guestAllowed will be false!");
        }

        if (structure.has(KEY.trickPlay)) {
            try {
                trickPlay = structure.getBoolean(KEY.trickPlay);
            } catch (JSONException e) {
                Util.log("Problem while retrieving trickPlay from json, so by default trickPlay will be true! " + e.toString());
            }
        } else {
            Util.log("There is no trickPlay filed in json, so by default trickPlay will be true!");
        }

        if (structure.has(KEY.timeshift)) {
            try {
                timeshift = structure.getBoolean(KEY.timeshift);
            } catch (JSONException e) {
                Util.log("Problem while retrieving timeshift from json, so by default timeshift will be true! " + e.toString());
            }
        } else {
            Util.log("There is no timeshift filed in json, so by default timeshift will be true!");
        }

        if (structure.has(KEY.bookmark)) {
            try {
                bookmark = structure.getBoolean(KEY.bookmark);
            } catch (JSONException e) {
                Util.log("Problem while retrieving bookmark from json, so by default bookmark will be false! " + e.toString());
            }
        } else {
            Util.log("There is no bookmark filed in json, so by default bookmark will be false!");
        }

        if (structure.has(KEY.multiAudio)) {
            try {
                multyAudio = structure.getBoolean(KEY.multiAudio);
            } catch (JSONException e) {
                Util.log("Problem while retrieving multyAudio from json, so by default multyAudio will be false! " + e.toString());
            }
        } else {
            Util.log("There is no multyAudio filed in json, so by default multyAudio will be false!");
        }

        if (structure.has(KEY.pixEnabled)) {
            try {
               pixEnabled=  structure.getBoolean(KEY.pixEnabled);
            } catch (JSONException e) {
                Util.log("Problem while retrieving pixEnabled from json, so by default pixEnabled will be false! " + e.toString());
            }
        } else {
            Util.log("There is no pixEnabled filed in json, so by default pixEnabled will be false!");
        }

        if (structure.has(KEY.pixPreviewEnabled)) {
            try {
                pixPreviewEnabled=  structure.getBoolean(KEY.pixPreviewEnabled);
            } catch (JSONException e) {
                Util.log("Problem while retrieving pixPreviewEnabled from json, so by default pixPreviewEnabled will be false! " + e.toString());
            }
        } else {
            Util.log("There is no pixPreviewEnabled filed in json, so by default pixPreviewEnabled will be false!");
        }

    }

    /**
     * The three helpers give false when no current structure exists; otherwise each returns the
     * matching DeviceIdentification flag.
     */
    public static boolean isIdentificatorAccountNumber(){
        UIStructure UIStructure=AppConfig.getCurrentUIStructure();
        if (UIStructure==null) return false;
        DeviceIdentification deviceIdentification=UIStructure.getDeviceIdentification();
        if (deviceIdentification==null) return false;
        return deviceIdentification.isAccountNumber();
    }

    public static boolean isIdentificatorMac(){
        UIStructure UIStructure=AppConfig.getCurrentUIStructure();
        if (UIStructure==null) return false;
        DeviceIdentification deviceIdentification=UIStructure.getDeviceIdentification();
        if (deviceIdentification==null) return false;
        return deviceIdentification.isMac();
    }

    public static boolean isIdentificatorUser(){
        UIStructure UIStructure=AppConfig.getCurrentUIStructure();
        if (UIStructure==null) return false;
        DeviceIdentification deviceIdentification=UIStructure.getDeviceIdentification();
        if (deviceIdentification==null) return false;
        return deviceIdentification.isUser();
    }

    /**
     * Field names looked up in the config JSON.
     */
    public interface KEY {
        String UIStructure = "UIStructure";
        String channelContextMenuItems = "channelContextMenuItems";
        String deviceIdentification = "deviceIdentification";
        String guestAllowed = "guestAllowed";
        String trickPlay = "trickPlay";
        String timeshift = "timeshift";
        String bookmark = "bookmark";
        String multiAudio = "multiAudio";
        String pixEnabled = "pixEnabled";
        String pixPreviewEnabled = "pixPreviewEnabled";
    }

    /**
     * Flags come from a substring search over the whole item string, so a name counts as present
     * wherever it appears, even inside a longer item.
     */
    public static class ChannelContextMenu {
        public static final String VISIBILITY = "visibility";
        public static final String FAVORITE = "favorite";
        public static final String REORDERING = "reordering";
        public static final String BUY = "buy";
        private boolean visibility;
        private boolean favorite;
        private boolean reordering;
        private boolean buy;
        /**
         * Zero until composeItems runs.
         */
        private int count;

        public boolean hasVisibility() {
            return visibility;
        }

        public boolean hasFavorite() {
            return favorite;
        }

        public boolean hasReordering() {
            return reordering;
        }

        public boolean hasBuy() {
            return buy;
        }

        public int getCount() {
            return count;
        }

        /**
         * count is the number of pipe-separated segments, with trailing empty ones dropped. For
         * example, "visibility||buy" gives 3 (one empty in the middle) and "favorite|" gives 1.
         * Pattern.quote("|") matches the same literal pipe as "\\|". The only caller in this class
         * passes a non-empty string.
         */
        void composeItems(String items) {
            visibility = items.contains(VISIBILITY);
            favorite = items.contains(FAVORITE);
            reordering = items.contains(REORDERING);
            buy = items.contains(BUY);
            if (Util.isEmptyOrNull(items)) return;
            String split = Pattern.quote("|");
            count = items.split(split).length;
        }
    }

    /**
     * This structure specifies how end devices should be identified.
     * The default identifier is user.
     */
    public static class DeviceIdentification {
        /**
         * On a fresh instance one composeItems call sets exactly one of these three to true.
         */
        private boolean mac;
        private boolean user;
        private boolean accountNumber;

        public boolean isMac() {
            return mac;
        }

        public boolean isUser() {
            return user;
        }

        public boolean isAccountNumber() {
            return accountNumber;
        }

        /**
         * Falls back to user when the object is null, the key is missing, the value is empty, or
         * the value is unreadable. For example, "MAC" gives mac, "ACCOUNTNUMBER" gives
         * accountNumber, and "serial" gives user.
         */
        void composeItems(JSONObject jsonObject) {
            if (jsonObject == null) {
                user = true;
                return;
            }
            if (!jsonObject.has(KEY.deviceIdentification)) {
                user = true;
                return;
            }
            try {
                String identificator = jsonObject.getString(KEY.deviceIdentification);
                if (Util.isEmptyOrNull(identificator)) user = true;
                else if (MAC.equalsIgnoreCase(identificator)) mac = true;
                else if (ACCOUNT_NUMBER.equalsIgnoreCase(identificator)) accountNumber = true;
                else user = true;
            } catch (JSONException e) {
                user=true;
                Util.log("There was some problem, while trying to parse deviceIdentification from json: " + e.toString());
                Util.log("so by default identificator will be user");
            }
        }
    }

}
