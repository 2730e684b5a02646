/*
 * Holds saved playback progress for one VOD item: position and duration, season and episode
 * indexes, two flags, and a map from string keys to SeriesTimes records. The VodCategory
 * constructor links both objects: it copies the category's image id and isAmediateka flag, then
 * stores itself as that category's vodPref.
 */
package com.priletra.android.tools.base.vod;

import java.util.HashMap;
import java.util.Map;

public class VodPref {

    private int id;
    private long time;
    private long duration;
    private int seasonIndex;
    private int seriesIndex;
    private boolean isAmediateka;
    private boolean isSeries;
    /**
     * Starts as an empty map rather than null, but setSeriesTimesMap can replace it with any map,
     * including null.
     */
    private Map<String, SeriesTimes> seriesTimesMap = new HashMap<>();

    public VodPref() {
    }

    public VodPref(VodCategory vodCategory) {
        // Copies the id from getImageId, not from getId.
        this.id = vodCategory.getImageId();
        this.isAmediateka = vodCategory.isAmediateka();
        // Replaces any VodPref the category already held.
        vodCategory.setVodPref(this);
    }

    public boolean isSeries() {
        return isSeries;
    }

    public void setIsSeries(boolean isSeries) {
        this.isSeries = isSeries;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSeasonIndex() {
        return seasonIndex;
    }

    public void setSeasonIndex(int seasonIndex) {
        this.seasonIndex = seasonIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public boolean isAmediateka() {
        return isAmediateka;
    }

    public void setIsAmediateka(boolean isAmediateka) {
        this.isAmediateka = isAmediateka;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Map<String, SeriesTimes> getSeriesTimesMap() {
        return seriesTimesMap;
    }

    public void setSeriesTimesMap(Map<String, SeriesTimes> seriesTimesMap) {
        this.seriesTimesMap = seriesTimesMap;
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing VodPref (for example
     * pref.new SeriesTimes()) and keeps a reference to it.
     */
    public class SeriesTimes {

        private long time;
        /**
         * Stored as a single string; this class neither parses nor validates it.
         */
        private String indexes;
        private long duration;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getIndexes() {
            return indexes;
        }

        public void setIndexes(String indexes) {
            this.indexes = indexes;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
