/*
 * One video title with descriptive text, year, rating, cover, icon and its QContent list.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager.data;

import java.util.ArrayList;

public class QVOD
{
	public int nID;
	public int nLength;					// video length in seconds
	public QBitmap cover;
	public QBitmap icon;

	public String sName;
	public int year;
	public int stars;					// rating
	public String sGenre;
	public String sCountry;
	public String sCast;
	public String sDesc;					// description

	/**
	 * Starts null, so check it before reading.
	 */
	public ArrayList<QContent> contents;
}
