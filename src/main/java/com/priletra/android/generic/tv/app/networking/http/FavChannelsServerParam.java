/*
 * Syncs favourite channels with the middleware. load fetches favourite ids with the gfav call and
 * flags the matching entries in ChannelsServerParam's shared channel list. updateFavoriteChannels
 * reads those flags back and either sends them with the sfav call or, when AppConfig selects the
 * DB manager, rewrites the channel entries of QData.favorites and stores them. Both depend on
 * SessionServerParam's session id and on that channel list, which must be filled before load can
 * flag anything. Static fields hold state shared by every instance.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;

import com.priletra.android.generic.tv.app.networking.dbmanager.QData;
import com.priletra.android.generic.tv.app.networking.dbmanager.TMWorks;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QFavorite;
import com.priletra.android.tools.Net;
import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.base.Channel;
import com.priletra.android.tools.base.vod.VodPref;
import com.priletra.android.tools.config.AppConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavChannelsServerParam extends ServerParam
{
	/**
	 * Static, so one set is shared by every instance; the getter hands out the live set rather
	 * than a copy.
	 */
	private static Set<Integer> listOfChanIds = new HashSet<Integer>();
	public static Set<Integer> getListOfChanIds()
	{
		return listOfChanIds;
	}
	
	private static List<VodPref> historyInfo = new ArrayList<VodPref>();
	public static List<VodPref> getHistoryInfo()
	{
		return historyInfo;
	}
	
	private int currentlyParsedChannelIndex;
	private Task task;
	
	/**
	 * Static count of failed sync attempts in updateFavoriteChannels; its finally block resets it
	 * to zero, so it only tracks the current chain of retries.
	 */
	private static int retryCounter;

	private static boolean languageChanged;
	private static boolean channelsAreQueued;
	/**
	 * Read-and-clear: returns true once after setLanguageChanged(true), then false until the flag
	 * is set again.
	 */
	public static boolean isLanguageChanged()
	{
		if(  languageChanged  )
		{
			languageChanged = false;
			return true;
		}
		return false;
	}
	public static void setLanguageChanged(boolean languageChanged)
	{
		FavChannelsServerParam.languageChanged = languageChanged;
	}
	
	public static List<Integer> favoriteIds = new ArrayList<Integer>();
	public Task getTask()
	{
		return task;
	}
	
	public FavChannelsServerParam(Activity context, ServerSignal serverSignal)
	{
		super(context, serverSignal);
	}
	
	/**
	 * Returns null when the response carried no error, even if it lacked data, and this when the
	 * middleware reported an error or the request or parsing threw. It only sets favourite flags
	 * and never clears them.
	 */
	public FavChannelsServerParam load(NetworkTask networkTask)
	{
		try
		{
			Util.log("Trying to load favorite channels");
			String url = AppConfig.getMiddlewareUrl() + "?m=gfav&sid=" + SessionServerParam.getSessionId();
			String response = Net.getStringFromUrl(url, null);
			JSONObject favChanJson = new JSONObject(response);
			if( favChanJson != null )
			{
				String errorMessage = Priletra.isError(favChanJson);
				if( errorMessage == null )
				{
					if( favChanJson.has("data") )
					{
						JSONArray dataArray = favChanJson.getJSONArray("data");
						List<Channel> channels = ChannelsServerParam.getChannels();
						int numberOfFavoriteChannels = dataArray.length();
						// For each favourite id, scans the channel list and flags the first
						// channel with that id; ids with no matching channel are skipped. Cost is
						// ids times channels.
						for(int index=0; index<numberOfFavoriteChannels; index++)
						{
							for( Channel channel : channels )
							{
								try
								{
									if( channel.getId() == dataArray.getInt(index) )
									{
										channel.setFavorite(true);
										break;
									}
								}
								catch(Exception ex)
								{
									// A failed getInt on this entry abandons the scan for that
									// index only; the outer loop moves on to the next id.
									break;
								}
							}
						}
					}
					else
					{
						Util.log("Favorite channels json does not contains data: "+favChanJson);
					}
					Util.log("Favorite channels was loaded successfully.");
				}
				else
				{
					Util.log("There was some error with favorite channels json: "+errorMessage);
					return this;
				}
			}
		}
		catch(Exception ex)
		{
			Util.log("There was some problem while parsing favorite channels json: "+ex.toString());
			return this;
		}
		return null;
	}
	
	public void publishChannelItem(FavChannelsServerParam favoriteChannelInfo)
	{
		;
	}
	
	/**
	 * Returns this on every path, including the DB manager branch and the retries.
	 */
	public FavChannelsServerParam updateFavoriteChannels()
	{
		try
		{
			if( AppConfig.isDBManager() )
			{
				Util.log("trying to update favorite channel with dbmanager.");
				updateFavoriteChannelsWithDBManager();
				return this;
			}
			StringBuilder favoriteChannels = new StringBuilder("");
			List<Channel> channels = ChannelsServerParam.getChannels();
			int numberOfChannels = channels.size();
			for(int index=0; index<numberOfChannels; index++)
			{
				Channel channel = channels.get(index);
				if( channel.isFavorite() )
				{
					// Ids 5 and 12 give "5:12:", and the trailing colon is cut below to give
					// "5:12". With no favourites the string stays empty, and the request goes out
					// with an empty list.
					favoriteChannels.append(channel.getId()).append(":");
				}
			}
			if( !Util.isEmptyOrNull(favoriteChannels.toString()) )
			{
				favoriteChannels = new StringBuilder(favoriteChannels.substring(0, favoriteChannels.length()-1));
			}
			
			String url = AppConfig.getMiddlewareUrl() + "?m=sfav&sid=" + SessionServerParam.getSessionId() + "&list=" + favoriteChannels;
			String response = Net.getStringFromUrl(url, null);
			JSONObject favoriteChannelsJson = new JSONObject(response);
			String errorMessage = Priletra.isError(favoriteChannelsJson);
			if( errorMessage != null )
			{
				Util.log("Update favorite channels json contains error: "+errorMessage);
			}
			else
			{
				Util.log("Favorite channels was updated successfully.");
			}
		}
		catch(Exception ex)
		{
			// Pre-increment allows three attempts in all. The first two failures raise the counter
			// to 1 and 2, and each retries after a one-second pause; the third failure reaches 3,
			// logs and stops. The innermost call's finally block resets the counter on the way
			// out.
			if( ((++retryCounter)) < 3 )
			{
				try
				{
					Thread.sleep(TimeUnit.SECONDS.toMillis(1));
				}
				catch(Exception exx)
				{
					Util.log("There was some problem, while trying to sleep thread, so just waisting time with loop: "+exx.toString());
					// If sleep throws, an empty counting loop stands in for the pause before
					// retrying.
					for(int counter=0; counter<1000000; counter++);
				}
				return updateFavoriteChannels();
			}
			Util.log("There was some problem while updating favorite channels: "+ex.toString());
		}
		finally
		{
			retryCounter = 0;
		}
		return this;
	}
	
	/**
	 * Synchronized on this instance, so two calls on the same object cannot interleave their edits
	 * to QData.favorites.
	 */
	private synchronized void updateFavoriteChannelsWithDBManager()
	{
		// The channels marked favourite replace the stored favourite channels; favourite VODs stay
		for (Iterator<QFavorite> it = QData.favorites.iterator(); it.hasNext(); )
			if (it.next().type == QFavorite.TYPE_CHANNEL)
				it.remove();
		for (Channel channel : ChannelsServerParam.getChannels())
		{
			if (channel.isFavorite())
			{
				QFavorite favorite = new QFavorite();
				favorite.type = QFavorite.TYPE_CHANNEL;
				favorite.nID = channel.getId();
				favorite.sName = channel.getName();
				favorite.sDesc = "";
				QData.favorites.add(favorite);
			}
		}
		// Called once after both loops, so the store receives the removals and the additions
		// together.
		TMWorks.storeFavorites();
	}
	

	
	public void clearChannelsAdapterForFreshData(FavChannelsServerParam favChanParam)
	{
		;
	}
	
	enum Task
	{
		ADD_CHANNEL_TO_UI_LIST,
		ADD_ALL_CHANNELS_TO_UI_LIST,
		CLEAR_ADAPTER_FOR_FRESH_DATA
	}
}
