/*
 * Extends VodContent with playback and metadata fields for one video item: duration, address,
 * director, rating, actor and genre lists, and a port range. It also names two content sources as
 * string constants, each paired with an integer tree id. All state goes through plain setters,
 * with no validation or derived values.
 */
package com.priletra.android.tools.base.vod;

import java.util.List;

public class Vod extends VodContent {

    public static final String VIDEOTEKA = "vod";
    public static final String AMEDIATEKA = "amedia";

    /**
     * Each tree id pairs with the string constant of the same prefix: VIDEOTEKA with 0, AMEDIATEKA
     * with 4.
     */
    public static final int VIDEOTEKA_TREE_ID = 0;
    public static final int AMEDIATEKA_TREE_ID = 4;
    private long durationSec;
    private String aquaIp;
    private String director;
    /**
     * Defaults to 0.0, so an unset rating looks the same as a zero rating.
     */
    private double imdb;
    /**
     * The setters store the given lists as they are, so the caller's list and this object share
     * them.
     */
    private List<String> actors;
    private List<String> genres;
    /**
     * Both default to 0 until set.
     */
    private int portbase;
    private int portcount;

    public Vod() {
    }


    public long getDurationSec() {
        return durationSec;
    }

    public void setDurationSec(long durationSec) {
        this.durationSec = durationSec;
    }

    public String getAquaIp() {
        return aquaIp;
    }

    public void setAquaIp(String aquaIp) {
        this.aquaIp = aquaIp;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public List<String> getActors() {
        return actors;
    }

    public void setActors(List<String> actors) {
        this.actors = actors;
    }

    public List<String> getGenres() {
        return genres;
    }

    public void setGenres(List<String> genres) {
        this.genres = genres;
    }

    public int getPortbase() {
        return portbase;
    }

    public void setPortbase(int portbase) {
        this.portbase = portbase;
    }

    public int getPortcount() {
        return portcount;
    }

    public void setPortcount(int portcount) {
        this.portcount = portcount;
    }

    public double getImdb() {
        return imdb;
    }

    public void setImdb(double imdb) {
        this.imdb = imdb;
    }
}
