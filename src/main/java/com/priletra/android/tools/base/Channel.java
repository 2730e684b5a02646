/*
 * Holds one TV channel's metadata and playback state: identity, logo and preview image addresses,
 * access flags, programme guide data, and a list of stream parameter sets with a rotating current
 * choice. Guide entries are kept both as a plain list and in a map keyed by day, which getEpgList
 * looks up from a server timestamp. The current stream parameters start at the first list entry,
 * and changeSavedOttParams steps through the list in a cycle. Attaching a ChannelPackage links it
 * back to this channel, so the package can reach the channel in its checks. Equality and hashing
 * use only the numeric id.
 */
package com.priletra.android.tools.base;

import android.graphics.Bitmap;
import android.util.LongSparseArray;

import com.priletra.android.tools.Time;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.VideoFit;
import com.priletra.android.tools.config.AppConfig;
import com.priletra.android.tools.config.OTTParams;

import java.util.ArrayList;
import java.util.List;

public class Channel {

    /**
     * Bit in flag kept in step with isVisible by setVisible.
     */
    public static final int IS_VISIBLE = 1;
    /**
     * Bit for the for-sale state within flag; only setFlag writes it, because setForSale changes
     * just the boolean.
     */
    public static final int IS_FOR_SALE = 4;

    private String name;
    private int id, lid;
    private String logoUrl, backupLogoUrl;
    private Bitmap logo;
    private String pixUrl;
    private boolean noLogo;
    private FCC fcc;
    private List<Epg> epgs = new ArrayList<>();
    private int epgCashNumber = 1;
    private List<OTTParams> ottParamsList = new ArrayList<>();
    private OTTParams currentOttParams;
    private String hlsUrl;
    private List<String> epgCoverBaseURLs;
    private boolean isForSale, isPinProtected, isVisible;
    private String pin;
    private double aspect;
    private VideoFit videoFit;
    private int flag;
    /**
     * Keyed by day as seconds (a UTC date divided by Time.second, as computed in getEpgList); put
     * stores under any key, so callers must build keys the same way or lookups return null.
     */
    private final LongSparseArray<List<Epg>> epgMap = new LongSparseArray<>();
    private boolean epgLoadingInProgress;
    private ChannelPackage channelPackage;
    private boolean isFavorite;

    private int streamId;
    /**
     * May hold the marker -1 added by setFavorite alongside real category ids.
     */
    private final List<Integer> categoryIds = new ArrayList<>();

    public double getAspect() {
        return aspect;
    }

    public void setAspect(double aspect) {
        this.aspect = aspect;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int value) {
        flag = value;
    }

    public boolean isEpgLoadingInProgress() {
        return epgLoadingInProgress;
    }

    public void setEpgLoadingInProgress(boolean value) {
        epgLoadingInProgress = value;
    }

    public boolean isVisible() {
        return isVisible;
    }
    public void setVisible(boolean value) {
        isVisible = value;
        // Sets or clears only the IS_VISIBLE bit and keeps the other bits, e.g. flag 5 with
        // setVisible(false) becomes 4.
        flag = isVisible ? flag | IS_VISIBLE : flag & ~IS_VISIBLE;
    }

    public List<String> getEPGCoverBaseURLs() {
        return epgCoverBaseURLs;
    }

    public void setEPGCoverBaseURLs(List<String> value) {
        epgCoverBaseURLs = value;
    }

    public String getPin() {
        return pin;
    }
    public void setPin(String value) {
        pin = value;
    }
    public boolean isPinProtected() {
        return isPinProtected;
    }
    /**
     * Sets protection and pin together; passing false with a null pin clears both.
     */
    public void setPinProtected(boolean value, String val) {
        isPinProtected = value;
        pin = val;
    }

    public boolean isForSale() {
        return isForSale;
    }

    public void setForSale(boolean value) {
        isForSale = value;
    }

    public FCC getFcc() {
        // Creates an empty FCC on first access so callers never get null; setFcc(null) brings this
        // back into play.
        if (fcc == null) {
            fcc = new FCC();
        }
        return fcc;
    }

    public void setFcc(FCC fcc) {
        this.fcc = fcc;
    }

    public LongSparseArray<List<Epg>> getEpgMap() {
        return epgMap;
    }

    public void put(final long date, final List<Epg> epgData) {
        epgMap.put(date, epgData);
    }

    /**
     * Returns null for a non-positive time; otherwise turns the timestamp into date parts,
     * rebuilds that day from the parts at indexes 2 to 4, and uses it in seconds as the map key.
     */
    public List<Epg> getEpgList(final long serverTime) {
        if (serverTime <= 0) {
            return null;
        }

        int[] dateAsArray = Time.getTime(serverTime);
        final long utcDate = Time.getUTCDateTime(dateAsArray[2],
                dateAsArray[3], dateAsArray[4]);

        // Must match the key used in put; a day with no stored guide yields null.
        final long key = utcDate / Time.second;

        return epgMap.get(key);
    }

    public List<Epg> getEpgs() {
        return epgs;
    }
    public void setEpgs(List<Epg> epgs) {
        this.epgs = epgs;
    }

    public int getEpgCashNumber() {
        return epgCashNumber;
    }
    public void setEpgCashNumber(int epgCashNumber) {
        this.epgCashNumber = epgCashNumber;
    }


    public String getHlsUrl() {
        return hlsUrl;
    }
    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }

    public List<Integer> getCategoryIds() {
        return categoryIds;
    }

    /**
     * No duplicate check; the same id can be added twice.
     */
    public void addCategoryId(Integer categoryId) {
        categoryIds.add(categoryId);
    }

    public void clearCategoryIds() {
        categoryIds.clear();
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Favorite state is mirrored as a -1 entry in categoryIds; each true call adds one marker and
     * each false call removes one.
     */
    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
        int favoriteMarker = -1;
        if (isFavorite) {
            categoryIds.add(favoriteMarker);
        } else {
            // The Integer cast selects remove(Object); without it remove(int) would treat -1 as an
            // index and throw.
            categoryIds.remove((Integer) favoriteMarker);
        }
    }

    public boolean noLogo() { return noLogo; }
    public void setNoLogo(boolean value) { noLogo = value; }

    public String getName() {
        return name;
    }
    public void setName(String value) {
        name = value;
    }
    public int getId() {
        return id;
    }
    public void setId(int value) {
        id = value;
    }

    public int getLid() {
        return lid;
    }
    public void setLid(int value) {
        lid = value;
    }

    public Bitmap getLogo() {
        return logo;
    }
    public String getBackupLogoUrl() {
        return backupLogoUrl;
    }
    public void setBackupLogoUrl(String value) {
        backupLogoUrl = value;
    }
    public void setLogo(Bitmap value) {
        logo = value;
    }

    /**
     * Built from the configured channel logo base, or a fixed fallback when that is null or empty,
     * plus the id and ".png"; a base ending in "/" and id 42 give base + "42.png". The logoUrl
     * field is not read here.
     */
    public String getLogoUrl() {
        String url = AppConfig.getChanLogoUrl() != null &&
                !AppConfig.getChanLogoUrl().isEmpty() ?
                AppConfig.getChanLogoUrl() :
                "https://www.logos.example/tvlogos/";

        return url + id + ".png";
    }
    public void setLogoUrl(String value) {
        logoUrl = value;
    }

    public void setPixUrl(String v) { pixUrl = v; }
    public String getPixUrl() { return pixUrl; }

    public ChannelPackage getPackage() {
        return channelPackage;
    }

    public void setPackage(ChannelPackage channelPackage) {
        this.channelPackage = channelPackage;
        // A null package only unlinks this side; the old package keeps its reference to this
        // channel.
        if (channelPackage != null) {
            channelPackage.setChannel(this);
        }
    }

    /**
     * Two channels with the same id are equal whatever their other fields.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Channel)) {
            return false;
        }

        Channel channel = (Channel) o;
        return id == channel.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public VideoFit getVideoFit() {
        return videoFit;
    }

    public void setVideoFit(VideoFit vFit) {
        videoFit = vFit;
    }



    public List<OTTParams> getOttParamsList() {
        return ottParamsList;
    }

    /**
     * An out-of-range index, including any index on an empty list, is logged and yields null.
     */
    public OTTParams getOttParams(int i) {
        try {
            return ottParamsList.get(i);
        } catch (Exception ex) {
            Util.log("Problem, while trying to get ott params wit index (" + i + ") => " + ex.toString());
        }
        return null;
    }

    /**
     * The index comes from Util.generateRandom bounded by the list size; any exception is logged
     * and yields null.
     */
    public OTTParams getOttParamsRandomly() {
        try {
            int i = Util.generateRandom(ottParamsList.size());
            return getOttParams(i);
        } catch (Exception ex) {
            Util.log("Problem, while trying to get ott params Randomly wit index => " + ex.toString());
        }
        return null;
    }

    /**
     * Lazily picks the first entry; with an empty list it stays null and is tried again on the
     * next call.
     */
    public OTTParams getCurrentOttParams() {
        if (currentOttParams == null) {
            currentOttParams = getOttParams(0);
        }
        return currentOttParams;
    }

    /**
     * Moves to the next entry cyclically: with three entries index 2 goes to 0 and index 0 to 1.
     * If the current entry is not in the list, indexOf gives -1 and the first entry is chosen.
     * With one entry or none nothing changes.
     */
    public void changeSavedOttParams() {
        try {
            if (ottParamsList.size() <= 1) {
                return;
            }
            int i = ottParamsList.indexOf(currentOttParams);
            i = (i == ottParamsList.size() - 1) ? 0 : i + 1;
            currentOttParams = getOttParams(i);
        } catch (Exception ex) {
            Util.log("Problem, while trying to change ott params Randomly wit good media Server in mediaServerNetworkErrorOccurred method => " + ex.toString());
        }
    }

    public void addOttParams(OTTParams params) {
        if (ottParamsList == null) {
            ottParamsList = new ArrayList<>();
        }
        ottParamsList.add(params);
    }

    public void setOttParamsList(List<OTTParams> paramsList) {
        // Null becomes an empty list. currentOttParams is not reset, so it may refer to an entry
        // of the old list.
        this.ottParamsList = paramsList == null ? new ArrayList<>() : paramsList;
    }

    /**
     * Plain holder for two address and port pairs read by other code; it has no behaviour of its
     * own.
     */
    public static class FCC {

        private String ip;
        private String streamIp;
        private int port;
        private int streamPort;
        public String getIp() {
            return ip;
        }
        public void setIp(String value) {
            ip = value;
        }
        public String getStreamIp() {
            return streamIp;
        }
        public void setStreamIp(String value) {
            streamIp = value;
        }
        public int getPort() {
            return port;
        }
        public void setPort(int value) {
            port = value;
        }

        public int getStreamPort() {
            return streamPort;
        }

        public void setStreamPort(int port) {
            this.streamPort = port;
        }
    }





    /**
     * Multi-line text of name, id, stream id, the stored logoUrl field (not getLogoUrl) and
     * pixUrl.
     */
    @Override
    public String toString() {
        String str = "";
        str += name + "\n\t";
        str += id;
        str += "\n\t";
        str += streamId;
        str += "\n\t";
        str += logoUrl;
        str += "\n\t";
        str += pixUrl;
        str += "\n";
        return str;
    }
}
