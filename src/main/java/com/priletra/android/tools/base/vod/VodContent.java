package com.priletra.android.tools.base.vod;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of one playable VOD item, as expanded from the server or the DB manager, with the
 * qualities (media files) it can be played in.
 */
public class VodContent {

    private int id;
    private String name;
    private String description;
    private String genre;
    private String country;
    private String cast;
    private String iconUrl;
    private String coverUrl;
    private Bitmap icon;
    private Bitmap cover;
    private String season;
    private String episode;
    private int year;
    private int duration;
    private boolean onlyTV;
    /**
     * Content whose details carry no "play" value stays playable.
     */
    private boolean canPlay = true;
    private final List<VodContentQuality> qualities = new ArrayList<>();
    private VodContentQuality currentQuality;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isOnlyTV() {
        return onlyTV;
    }

    public void setOnlyTV(boolean onlyTV) {
        this.onlyTV = onlyTV;
    }

    public boolean canPlay() {
        return canPlay;
    }

    /**
     * The server's "play" value: 0 means the user may not play this content.
     */
    public void setCanPlay(int play) {
        this.canPlay = play != 0;
    }

    /**
     * The list is live and never null; the loaders add the qualities to it.
     */
    public List<VodContentQuality> getQualities() {
        return qualities;
    }

    /**
     * Chooses the quality to play and keeps it as the current one. The preferred quality is
     * compared with each quality's type name ("SD" for type 1, "HD" for type 2). When none
     * matches, or nothing is preferred, the first quality listed is taken. Returns null only when
     * there are no qualities.
     */
    public VodContentQuality getQuality(String prefQuality) {
        currentQuality = null;
        for (VodContentQuality quality : qualities) {
            if (prefQuality != null && prefQuality.equals(quality.getTypeStr())) {
                currentQuality = quality;
                break;
            }
        }
        if (currentQuality == null && !qualities.isEmpty())
            currentQuality = qualities.get(0);
        return currentQuality;
    }

    /**
     * The quality last chosen by getQuality, or null before that.
     */
    public VodContentQuality getCurrentQuality() {
        return currentQuality;
    }

    @Override
    public String toString() {
        return "VodContent{id=" + id + ", name='" + name + "', year=" + year
                + ", season=" + season + ", episode=" + episode + ", onlyTV=" + onlyTV
                + ", canPlay=" + canPlay + ", qualities=" + qualities.size() + "}";
    }
}
