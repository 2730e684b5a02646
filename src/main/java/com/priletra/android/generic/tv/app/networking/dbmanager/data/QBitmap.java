/*
 * Image payload made of raw bytes plus an ID and size, starting at null and zero.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager.data;

public class QBitmap
{
    public int id       = 0;
    public byte[] data  = null;
    public int size     = 0;
}
