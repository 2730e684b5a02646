/*
 * Models one node of a browsable VOD tree, which can be a category, a banner, a series folder or a
 * leaf item, linked to child nodes, a genre list, content objects and a saved VodPref. Several
 * setters derive flags from raw integers instead of storing them: setCategory(int) and
 * setSeries(int) also read itemId, so setItemId (or setVodId or setContentId) must run first or
 * those flags use a stale item id. setExpandable(int) tests one bit of a flag word. Poster and
 * banner each keep a URL, a Bitmap and a "no image" flag.
 */
package com.priletra.android.tools.base.vod;

import android.graphics.Bitmap;

import java.util.List;

public class VodCategory {

    /**
     * setCategory(int) compares against these type codes; any other code leaves the node neither a
     * category nor a banner.
     */
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_BANNER = 3;
    public static final int FLAG_FOLDER = 456;
    /**
     * FLAG_SERIES is the bit that setSeries(int) tests, and NO_EXPAND_FLAG is the bit that
     * setExpandable(int) tests.
     */
    public static final int FLAG_SERIES = 1024;
    public static final int NO_EXPAND_FLAG = 8;
    /**
     * Public fields that callers set directly, outside the getter and setter pattern;
     * overrideIndexesAndStarTime defaults to false.
     */
    public String overriddenIndexes;
    public long overriddenStarTime;
    public boolean overrideIndexesAndStarTime;
    private boolean isSelected = false;
    private boolean isCategory;
    private boolean isBanner;
    private boolean series;
    private int id;
    /**
     * Backs getItemId, getVodId, setItemId, setVodId and setContentId, so all five read or write
     * one value; a nonzero value makes setCategory(int) and setSeries(int) treat the node as a
     * leaf.
     */
    private int itemId;
    /**
     * VodPref(VodCategory) copies this value into its own id.
     */
    private int imageId;
    private String name;
    private int parentId;
    private String parentName;
    private String description;
    private int historyIndex;
    private int type;
    private int order;
    private boolean visible;


    private String posterUrl;
    private Bitmap poster;
    private Bitmap banner;
    private String bannerUrl;

    private boolean expandable;
    private boolean expanding;
    private boolean isAmediateka = false;

    private VodContent vodContent;
    private VodContentMini vodContentMini;
    /**
     * Can be null; getChildrenCount treats null as zero children.
     */
    private List<VodCategory> children;
    private List<VodCategory> genreList;
    private boolean noBanner;
    private boolean noPoster;
    /**
     * Set as a back-link by the VodPref(VodCategory) constructor.
     */
    private VodPref vodPref;
    private int flugNum;
    private boolean favorite;

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public VodContentMini getVodContentMini() {
        return vodContentMini;
    }

    public void setVodContentMini(VodContentMini vodContentMini) {
        this.vodContentMini = vodContentMini;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getHistoryIndex() {
        return historyIndex;
    }

    public void setHistoryIndex(int historyIndex) {
        this.historyIndex = historyIndex;
    }

    public boolean isAmediateka() {
        return isAmediateka;
    }

    public void setAmediateka(boolean amediateka) {
        isAmediateka = amediateka;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public boolean noBanner() {
        return noBanner;
    }

    public void setNoBanner(boolean noBanner) {
        this.noBanner = noBanner;
    }

    public boolean noPoster() {
        return noPoster;
    }

    public void setNoPoster(boolean noPoster) {
        this.noPoster = noPoster;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getPoster() {
        return poster;
    }

    public void setPoster(Bitmap poster) {
        this.poster = poster;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCategory() {
        return isCategory;
    }

    public void setCategory(int type) {
        // Both flags are overwritten on each call: type 1 gives category true and banner false
        // whatever itemId is; type 3 with itemId 0 gives both true; type 3 with itemId 42 gives
        // both false. An earlier setBanner(true) is cleared unless the new type and itemId give
        // banner again.
        this.isCategory = type == TYPE_CATEGORY || (type == TYPE_BANNER && itemId == 0);
        this.isBanner = type == TYPE_BANNER && itemId == 0;
    }

    public void setCategory(boolean category) {
        // Unlike the int overload, this sets only isCategory and leaves isBanner unchanged.
        isCategory = category;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getVodId() {
        return itemId;
    }

    public void setVodId(int vodId) {
        this.itemId = vodId;
    }

    public void setContentId(int contentId) {
        this.itemId = contentId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(int flug) {
        // The node is expandable unless bit 8 is set: flug 0 or 1024 gives true, while 8 or 12 (8
        // plus 4) gives false.
        this.expandable = (flug & NO_EXPAND_FLAG) == 0;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public List<VodCategory> getChildren() {
        return children;
    }

    public void setChildren(List<VodCategory> children) {
        this.children = children;
    }

    public int getChildrenCount() {
        // Null-safe, so callers can count children before any list has been set.
        return children == null ? 0 : children.size();
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public VodContent getVodContent() {
        return vodContent;
    }

    public void setVodContent(VodContent vodContent) {
        this.vodContent = vodContent;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public Bitmap getBanner() {
        return banner;
    }

    public void setBanner(Bitmap banner) {
        this.banner = banner;
    }

    public boolean isSeries() {
        return series;
    }

    public void setSeries(boolean series) {
        this.series = series;
    }

    public void setSeries(int flug) {
        // Requires the 1024 bit and an itemId of 0: flug 1024 or 1032 with itemId 0 gives true,
        // flug 1024 with itemId 7 gives false, and flug 456 gives false because 456 & 1024 is 0.
        this.series = (flug & FLAG_SERIES) > 0 && itemId == 0;
    }

    public boolean isBanner() {
        return isBanner;
    }

    /**
     * This overloads setBanner(Bitmap); a null literal cannot become a primitive boolean, so
     * setBanner(null) picks the Bitmap version and clears the image, not this flag.
     */
    public void setBanner(boolean isBanner) {
        this.isBanner = isBanner;
    }

    public List<VodCategory> getGenreList() {
        return genreList;
    }

    public void setGenreList(List<VodCategory> genreList) {
        this.genreList = genreList;
    }

    public boolean isExpanding() {
        return expanding;
    }

    public void setExpanding(boolean expanding) {
        this.expanding = expanding;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public VodPref getVodPref() {
        return vodPref;
    }

    public void setVodPref(VodPref vodPref) {
        this.vodPref = vodPref;
    }

    public int getFlugNum() {
        return flugNum;
    }

    public void setFlugNum(int flugNum) {
        this.flugNum = flugNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
