package com.priletra.android.tools.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel category. It keeps the ids of the channels listed in it; channels keep the ids of
 * their categories separately (Channel.getCategoryIds).
 */
public class Category {

    private int id;
    private int order;
    private String name;
    private String nameGe;
    private boolean isPinProtected;
    private String pin;
    private final List<Integer> channelIds = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameGe() {
        return nameGe;
    }

    public void setNameGe(String nameGe) {
        this.nameGe = nameGe;
    }

    public void setPinProtected(boolean value, String val) {
        isPinProtected = value;
        pin = val;
    }

    /**
     * The list is live: it is never null, and what callers add to it stays.
     */
    public List<Integer> getChannelIds() {
        return channelIds;
    }

    public void addChannelId(int channelId) {
        channelIds.add(channelId);
    }
}
