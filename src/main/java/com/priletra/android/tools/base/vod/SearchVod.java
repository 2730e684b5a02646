/*
 * Holds one video-on-demand search result as mutable fields with plain getters and setters,
 * storing each text field in a Ge and an En variant alongside poster data. Two type checks read
 * different fields: isSeries looks only at id, while isMovie compares hitType with the nested
 * HIT_TYP constants, so the two can disagree or both be false. Poster state is split across a URL,
 * a loaded Bitmap and a noPoster flag, and the class never keeps these three in step itself.
 */
package com.priletra.android.tools.base.vod;

import android.graphics.Bitmap;

public class SearchVod {

    /**
     * Starting at -1 means a result whose id is never set is not treated as a series.
     */
    private int id = -1; //if > 0 - series
    /**
     * Starts at -1 rather than 0; the class only stores and returns it.
     */
    private int vodId = -1;

    /**
     * Stays null until setVodCategory is called.
     */
    private VodCategory vodCategory;
    private boolean isAmediateka = false;

    private String nameGe;
    private String descriptionGe;
    private String countryGe;

    /**
     * Kept as raw text; nothing here parses or checks it.
     */
    private String releaseYear;

    private String directorGe;
    private String genreGe;
    private String castCrewGe;

    private String nameEn;
    private String descriptionEn;
    private String countryEn;
    private String directorEn;
    private String castCrewEn;

    private int posterId;
    private String seasons;
    private String genreEn;
    /**
     * Compared case-sensitively by isMovie, so only the exact text "Movies" counts as a movie.
     */
    private String hitType;

    private String posterUrl;
    /**
     * Can stay null while posterUrl is set, because nothing here loads the image from the URL.
     */
    private Bitmap poster;
    /**
     * Defaults to false, so a result says it has a poster until a caller sets this.
     */
    private boolean noPoster;


    public VodCategory getVodCategory() {
        return vodCategory;
    }

    public void setVodCategory(VodCategory vodCategory) {
        this.vodCategory = vodCategory;
    }

    public boolean isAmediateka() {
        return isAmediateka;
    }

    public void setAmediateka(boolean amediateka) {
        isAmediateka = amediateka;
    }

    public boolean isMovie() {
        // The constant is on the left of equals, so a null hitType gives false instead of a
        // NullPointerException; "movies" in lower case also gives false.
        return HIT_TYP.MOVIES.equals(hitType);
    }

    public boolean isSeries() {
        // Depends only on id, never on hitType: id 5 gives true, while 0 or the default -1 give
        // false even when hitType is "Series".
        return id > 0;
    }

    public int getVodId() {
        return vodId;
    }

    public void setVodId(int vodId) {
        this.vodId = vodId;
    }

    public String getNameGe() {
        return nameGe;
    }

    public void setNameGe(String nameGe) {
        this.nameGe = nameGe;
    }

    public String getDescriptionGe() {
        return descriptionGe;
    }

    public void setDescriptionGe(String descriptionGe) {
        this.descriptionGe = descriptionGe;
    }

    public String getCountryGe() {
        return countryGe;
    }

    public void setCountryGe(String countryGe) {
        this.countryGe = countryGe;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(String releaseYear) {
        this.releaseYear = releaseYear;
    }

    public String getDirectorGe() {
        return directorGe;
    }

    public void setDirectorGe(String directorGe) {
        this.directorGe = directorGe;
    }

    public String getGenreGe() {
        return genreGe;
    }

    public void setGenreGe(String genreGe) {
        this.genreGe = genreGe;
    }

    public String getCastCrewGe() {
        return castCrewGe;
    }

    public void setCastCrewGe(String castCrewGe) {
        this.castCrewGe = castCrewGe;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public String getCountryEn() {
        return countryEn;
    }

    public void setCountryEn(String countryEn) {
        this.countryEn = countryEn;
    }

    public String getDirectorEn() {
        return directorEn;
    }

    public void setDirectorEn(String directorEn) {
        this.directorEn = directorEn;
    }

    public String getCastCrewEn() {
        return castCrewEn;
    }

    public void setCastCrewEn(String castCrewEn) {
        this.castCrewEn = castCrewEn;
    }

    public int getPosterId() {
        return posterId;
    }

    public void setPosterId(int posterId) {
        this.posterId = posterId;
    }

    public String getSeasons() {
        return seasons;
    }

    public void setSeasons(String seasons) {
        this.seasons = seasons;
    }

    public String getGenreEn() {
        return genreEn;
    }

    public void setGenreEn(String genreEn) {
        this.genreEn = genreEn;
    }

    public String getHitType() {
        return hitType;
    }

    /**
     * Any string is accepted; it is not checked against HIT_TYP.
     */
    public void setHitType(String type) {
        this.hitType = type;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public Bitmap getPoster() {
        return poster;
    }

    public void setPoster(Bitmap poster) {
        this.poster = poster;
    }

    public boolean noPoster() {
        return noPoster;
    }

    public void setNoPoster(boolean noBanner) {
        this.noPoster = noBanner;
    }

    /**
     * Interface fields are implicitly public static final; MOVIES is the exact value that isMovie
     * matches.
     */
    interface HIT_TYP {
        String MOVIES = "Movies";
        String SERIES = "Series";
    }
}
