package com.priletra.android.generic.tv.app.networking.dbmanager.data;

/**
 * Plain data holder for a category; sExtraData carries extension data as text.
 */
public class QCategory
{
	public int nID;
	public int nFlags;
	public String sName;				// category name
	public String sExtraData;			// like JSON formatted data for extensions
}
