package com.priletra.android.tools.base.vod;

/**
 * The extra details of a VOD item that are loaded separately from the VOD tree, for its preview.
 * Each field stays null (year 0) until the details response holds it.
 */
public class VodContentMini {

    private String imdb;
    private String nameEn;
    private String descriptionGe;
    private String descriptionEn;
    private String genreGe;
    private String genreEn;
    private int year;

    public String getImdb() {
        return imdb;
    }

    public void setImdb(String imdb) {
        this.imdb = imdb;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getDescriptionGe() {
        return descriptionGe;
    }

    public void setDescriptionGe(String descriptionGe) {
        this.descriptionGe = descriptionGe;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public String getGenreGe() {
        return genreGe;
    }

    public void setGenreGe(String genreGe) {
        this.genreGe = genreGe;
    }

    public String getGenreEn() {
        return genreEn;
    }

    public void setGenreEn(String genreEn) {
        this.genreEn = genreEn;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
