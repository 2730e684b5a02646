/*
 * An LruCache of bitmaps keyed by Pix objects, sized by each bitmap's byte count so maxSize acts
 * as a byte budget.
 */
package com.priletra.android.tools;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.priletra.android.tools.base.Pix;

public class BitmapCashTV extends LruCache<Pix, Bitmap> {

    public BitmapCashTV(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Pix key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
