package com.priletra.android.generic.tv.app.networking.dbmanager.data;

public class QContent
{
	public int nID;							// ID of the item
	public int nContentType;				// Show (TV series), Movie, Documentary, News, ...
	public int nFlags;						// channel flags, corresponds to ATSC 6.3.2
	public int nLength;						// content length in seconds
	public String sName;					// content name
	public String sLang;					// 2-letter code of the language of content
	/**
	 * String content ID, kept apart from the numeric nID above.
	 */
	public String sID;						// Content ID
	public int nSourceID;					// VOD ID from DB (group of *similar* contents)
	public int nVideoFormat;
	public int nAudioFormat;
	public int nFrameRate;
	public QBitmap cover;
	public String sPin;

	/**
	 * These three IDs link the content to its VOD category tree.
	 */
	public int nVodCatID;
	public int nVodParentCatID;
	public int nVodTreeID;

	public byte nSourceType;				// Old, Recent, or Live
}
