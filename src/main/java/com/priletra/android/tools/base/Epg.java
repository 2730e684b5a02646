/*
 * One programme guide entry: start and end times, display strings, images and extended description
 * data, tied to a channel both by object and by id. findEpgByTime scans a list for the entry
 * airing at a given server time and records that entry's position in listIndex. isPastNow compares
 * the start against either the device clock or the server live time, depending on configuration.
 * Equality uses the id alone.
 */
package com.priletra.android.tools.base;

import android.graphics.Bitmap;
import android.text.Spannable;

import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.Time;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Epg {

    /**
     * setChannel keeps channelId in step with the channel; setChannelId changes only the id.
     */
    private int id, channelId;
    private String name;
    private String startTimeStr, endTimeStr;
    private String description;
    private long startTime, endTime;
    private String logoUrl;
    private Bitmap logo;
    private String chanLogoUrl;
    private Bitmap chanLogo;
    private Channel channel;
    private List<Long> epgStartDates;
    private boolean noLogo;
    private List<String> extendedDescriptionKeys;
    private Map<String, String> extendedDescription;
    private Spannable extendedData1, extendedData2, extendedData3;
    /**
     * Stays -1 until findEpgByTime matches this entry, then holds its index in that list; it is
     * not updated if the list later changes.
     */
    private int listIndex = -1;

    public Bitmap getChanLogo() {
        return chanLogo;
    }
    public void setChanLogo(Bitmap v) {
        chanLogo = v;
    }

    public String getChanLogoUrl() {
        return chanLogoUrl;
    }
    public void setChanLogoUrl(String v) {
        chanLogoUrl = v;
    }

    /**
     * In the same units as the start and end times, e.g. start 1000 and end 4000 give 3000.
     */
    public long getLength() {
        return endTime - startTime;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
    public void setLogoUrl(String value) {
        logoUrl = value;
    }
    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel c) {
        channel = c;
        // A null channel resets the id to 0.
        if(c!=null) {
            channelId = c.getId();
        }else {
            channelId = 0;
        }
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int value) {
        channelId = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int value) {
        id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String value) {
        startTimeStr = value;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String value) {
        endTimeStr = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long value) {
        startTime = value;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEnd(long value) {
        endTime = value;
    }

    /**
     * The DB manager compares against the device clock. Otherwise server live time is used.
     */
    public boolean isPastNow() {
        // Strict less-than: an entry starting exactly now does not count as past.
        if (AppConfig.isDBManager()) {
            return startTime < System.currentTimeMillis();
        }

        return startTime < Priletra.getServerLive();
    }

    public Bitmap getLogo() {
        return logo;
    }

    public void setLogo(Bitmap value) {
        logo = value;
    }

    public List<Long> getEpgStartDates () { return epgStartDates; }

    /**
     * Takes an ArrayList, though the getter exposes it only as a List.
     */
    public void setEpgStartDates (ArrayList<Long> value) { epgStartDates = value; }

    public void setNoLogo (boolean value) {
        noLogo = value;
    }

    public boolean noLogo() { return noLogo; }

    public List<String> getExtendedDescriptionKeys() {
        return extendedDescriptionKeys;
    }

    public Map<String, String> getExtendedDescription() {
        return extendedDescription;
    }

    public void setExtendedDescriptionKeys(List<String> extendedDescriptionKeys) {
        this.extendedDescriptionKeys = extendedDescriptionKeys;
    }

    public void setExtendedDescription(Map<String, String> extendedDescription) {
        this.extendedDescription = extendedDescription;
    }

    public int getListIndex() {
        return listIndex;
    }

    /**
     * Entries with the same id are equal whatever their times or channel.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Epg)) {
            return false;
        }

        return ((Epg)o).id == id;
    }

    public void setExtendedData1(Spannable extendedData1) {
        this.extendedData1 = extendedData1;
    }

    public void setExtendedData2(Spannable extendedData2) {
        this.extendedData2 = extendedData2;
    }

    public void setExtendedData3(Spannable extendedData3) {
        this.extendedData3 = extendedData3;
    }

    public Spannable getExtendedData1() {
        return extendedData1;
    }

    public Spannable getExtendedData2() {
        return extendedData2;
    }

    public Spannable getExtendedData3() {
        return extendedData3;
    }

    /**
     * Returns the first entry whose whole-second range [start, end) holds the given time, and
     * stores its position in listIndex. With times of 125 s, an entry from 120 to 180 s matches
     * but one ending at 125 s does not. A non-positive time, a null or empty list, or an exception
     * gives null.
     */
    public static Epg findEpgByTime(final long serverTime, final List<Epg> data) {
        if (serverTime <= 0) {
            return null;
        }

        try {
            long now = serverTime / Time.second;

            if (data == null) {
                return null;
            }

            final int size = data.size();

            if (size <= 0) {
                return null;
            }

            long start, end;
            Epg e;
            for (int i = 0; i < size; i++) {
                e = data.get(i);

                start = e.getStartTime() / Time.second;
                end = e.getEndTime() / Time.second;

                if (now >= start && now < end) {
                    e.listIndex = i;
                    return e;
                }
            }
        } catch (Exception ex) {
            Util.log("problem in findEpgByTime: " + ex.toString());
        }

        return null;
    }
}
