/*
 * An LruCache of bitmaps keyed by Long, whose capacity and evictions are counted in bitmap bytes,
 * not entries.
 */
package com.priletra.android.tools;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCash extends LruCache<Long, Bitmap> {

    public BitmapCash(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Long key, Bitmap bitmap) {
        // Each entry's byte count is its size, so maxSize is a byte budget.
        return bitmap.getByteCount();
    }
}
