package com.priletra.android.generic.tv.app.networking.dbmanager.data;

/**
 * Plain data holder for one advert; nTime and nDuration are both in seconds.
 */
public class QAdvert
{
	public long nID;
	public int nContentID;					// should be different for every content that has adverts
	public byte nType;						// advert type like: welcome, markup, default
	public int nFlags;
	public String sText;
	public QBitmap imgBitmap;
	public long nTime;						// in seconds
	public int nDuration;					// in seconds
}
