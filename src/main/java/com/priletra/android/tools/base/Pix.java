/*
 * Describes one preview image slot: its time, index, display time text, address and loading flag.
 * showImage hands a bitmap to the attached ImageView once, then detaches the view, so each image
 * needs its own setImageView call. Equality compares time alone.
 */
package com.priletra.android.tools.base;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class Pix {

    private String visibleTime;
    private long time;
    private long index;
    private ImageView imageView;
    private StringBuilder url;
    private boolean loadInProgress;

    public void setImageView(ImageView view) {
        imageView = view;
    }

    public StringBuilder getUrl() {
        return url;
    }
    public void setUrl(StringBuilder value) {
        url = value;
    }
    public String getVisibleTime() {
        return visibleTime;
    }
    public void setVisibleTime(String value) {
        visibleTime = value;
    }

    /**
     * Clears the loading flag even with no view attached; detaching afterwards means a second call
     * shows nothing until a view is set again.
     */
    public void showImage(final Bitmap value) {

        loadInProgress = false;

        if (imageView == null) {
            return;
        }
        imageView.setImageBitmap(value);

        imageView = null;
    }

    public void setLoadInProgress(boolean value) {
        loadInProgress = value;
    }

    public boolean isLoadInProgress() {
        return loadInProgress;
    }

    public void setTime(long value) {
        time = value;
    }

    public long getTime() {
        return time;
    }

    /**
     * Two slots with the same time are equal whatever their index or address.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pix)) {
            return false;
        }

        return ((Pix)o).time == time;
    }

    public void setIndex(long value) {
        index = value;
    }

    public long getIndex() {
        return index;
    }
}
