/*
 * Holds the app's shared data as mutable static lists and fields, which QSocket loaders fill in
 * and look up. getChannelByID scans channels, so QSocket can only find a channel by ID once
 * QData.channels holds it. Nothing here synchronises access to the shared lists.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager;

import com.priletra.android.generic.tv.app.networking.dbmanager.data.QCategory;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QChannel;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QCmdHistory;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QContentMark;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QFavorite;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QParams;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QProfile;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QVODCat;

import java.util.ArrayList;

public class QData
{
	public static ArrayList<QProfile> profiles = new ArrayList<QProfile>();
	public static ArrayList<QChannel> channels = new ArrayList<QChannel>();			// All Channels list
	public static ArrayList<QCategory> categories = new ArrayList<QCategory>();		// Channel categories
	
	public static ArrayList<QCmdHistory> commands = new ArrayList<QCmdHistory>();
	
	public static ArrayList<QVODCat> vodCats = new ArrayList<QVODCat>();			// VOD tree
	public static ArrayList<QCategory> vodGenres = new ArrayList<QCategory>();
	public static ArrayList<QCategory> vodCountries = new ArrayList<QCategory>();	// VOD options
	public static ArrayList<QCategory> vodLanguages = new ArrayList<QCategory>();	// VOD options
	
	public static ArrayList<QFavorite> favorites = new ArrayList<QFavorite>();
	public static ArrayList<QContentMark> contentMarks = new ArrayList<QContentMark>();

	/**
	 * Starts as null, so readers must check for null before using it.
	 */
	public static QProfile loggedProfile = null;
	public static QParams systemSettings = new QParams();							// Common system settings
	
	/**
	 * Linear scan that returns the first channel whose nID matches, or null. With duplicate IDs,
	 * the earliest entry in the list wins.
	 */
	public static QChannel getChannelByID(int nID)
	{
		for (int i = 0; i < channels.size(); i++)
		{
			QChannel chan = channels.get(i);
			if (chan.nID == nID)
				return chan;
		}
		
		return null;
	}
	
	/**
	 * Plain threshold test: 99999999 gives true and 100000000 gives false.
	 */
	public static boolean isChannel(long nContentID)
	{
		return nContentID < 100000000;
	}
}
