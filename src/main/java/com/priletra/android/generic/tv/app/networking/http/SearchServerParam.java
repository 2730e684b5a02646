/*
 * Runs a text search against the search URL and splits the hits into two static result lists, one
 * for Amediateka items and one for other VODs, which the UI reads through the getters. search does
 * the request and the parsing; addItemsToAdapter then asks MainActivity to refresh from those
 * lists, so it must run after search. The selected VodCategory is also held statically and shared
 * by all instances.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;

import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.tools.Net;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.base.vod.SearchVod;
import com.priletra.android.tools.base.vod.VodCategory;
import com.priletra.android.tools.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchServerParam extends ServerParam
{
	/**
	 * The getters return the live lists. search clears and refills them in place, so references
	 * held elsewhere stay current.
	 */
	private static List<SearchVod> searchListAmedia = new ArrayList<SearchVod>();
	public static List<SearchVod> getSearchListAmedia()
	{
		return searchListAmedia;
	}

	private static List<SearchVod> searchListVod = new ArrayList<SearchVod>();
	public static List<SearchVod> getSearchListVod()
	{
		return searchListVod;
	}	

	private static VodCategory selectedItem;
	public static VodCategory getSelectedItem()
	{
		return selectedItem;
	}
	public static void setSelectedItem(VodCategory selectedItem)
	{
		SearchServerParam.selectedItem = selectedItem;
	}

	private String queryText;
	
	/**
	 * queryText is appended to the search URL as given, with no encoding here.
	 */
	public SearchServerParam(Activity context, String queryText)
	{
		super(context, ServerSignal.SEARCH);
		this.queryText = queryText;
	}

	/**
	 * Always returns null, because results are delivered only through the static lists. A failure
	 * before the lists are cleared, such as a bad response or a missing hits object, leaves the
	 * previous results in place.
	 */
	public SearchServerParam search(NetworkTask networkTask)
	{
		try
		{
			JSONObject searchJsonResponse = new JSONObject(Net.getStringFromUrl(AppConfig.getSearchUrl() + queryText, null));
			JSONObject hitsRoot = searchJsonResponse.getJSONObject("hits");
			// The hit list sits under hits.hits, and each element's _source object holds the VOD
			// fields.
			JSONArray hitsArray = hitsRoot.getJSONArray("hits");
			if(  searchListAmedia != null  )
			{
				searchListAmedia.clear();
			}
			else
			{
				searchListAmedia = new ArrayList<SearchVod>();
			}
			if(  searchListVod != null  )
			{
				searchListVod.clear();
			}
			else
			{
				searchListVod = new ArrayList<SearchVod>();
			}
			for(int index=0; index<hitsArray.length(); index++)
			{
				// Fields read with getString or getInt without a has check are required. If one is
				// missing, the exception is caught below, that hit is skipped and the remaining
				// hits still load.
				try
				{
					JSONObject vodObject = hitsArray.getJSONObject(index).getJSONObject("_source");
					SearchVod searchedVod = new SearchVod();
					searchedVod.setNameGe(vodObject.getString("nameGe"));
					searchedVod.setDescriptionGe(vodObject.getString("descriptionGe"));
					searchedVod.setCountryGe(vodObject.getString("countryGe"));
					searchedVod.setReleaseYear(vodObject.getString("releaseYear"));
					if(  vodObject.has("directorGe")  )
					{
						searchedVod.setDirectorGe(vodObject.getString("directorGe"));
					}
					if(  vodObject.has("genreGe")  )
					{
						searchedVod.setGenreGe(vodObject.getString("genreGe"));
					}
					searchedVod.setCastCrewGe(vodObject.getString("castCrewGe"));
					if(  vodObject.has("id")  )
					{
						searchedVod.setId(vodObject.getInt("id"));
					}
					if(  vodObject.has("vodId")  )
					{
						searchedVod.setVodId(vodObject.getInt("vodId"));
					}
					searchedVod.setNameEn(vodObject.getString("nameEn"));
					searchedVod.setDescriptionEn(vodObject.getString("descriptionEn"));
					searchedVod.setCountryEn(vodObject.getString("countryEn"));
					if(  vodObject.has("directorEn")  )
					{
						searchedVod.setDirectorEn(vodObject.getString("directorEn"));
					}
					searchedVod.setCastCrewEn(vodObject.getString("castCrewEn"));
					searchedVod.setPosterId(vodObject.getInt("coverId"));
					searchedVod.setPosterUrl(AppConfig.getPosterUrl()+searchedVod.getPosterId());
					if(  vodObject.has("seasons")  )
					{
						searchedVod.setSeasons(vodObject.getString("seasons"));
					}
					if(  vodObject.has("genreEn")  )
					{
						searchedVod.setGenreEn(vodObject.getString("genreEn"));
					}
					searchedVod.setHitType(vodObject.getString("hitType"));
					
					//if only one genre is present, use it for the other language too
					if(  searchedVod.getGenreGe() == null  )
					{
						searchedVod.setGenreGe(searchedVod.getGenreEn());
					}
					
					if(  searchedVod.getGenreEn() == null  )
					{
						searchedVod.setGenreEn(searchedVod.getGenreGe());
					}
					
					if(  vodObject.has("vodType")  )
					{
						// Exact, case-sensitive match: only the value Amediateka goes to the
						// Amediateka list, and every other value goes to the VOD list.
						if(  vodObject.getString("vodType").equals("Amediateka")  )
						{
							searchedVod.setAmediateka(true);
							searchListAmedia.add(searchedVod);
						}
						else
						{
							searchedVod.setAmediateka(false);
							searchListVod.add(searchedVod);
						}
					}
					else
					{
						Util.log("Searched vod does not have vodType, so by default using videoteka instead of amediateka");
						searchedVod.setAmediateka(false);
						searchListVod.add(searchedVod);
					}
				}
				catch(Exception ex)
				{
					Util.log("problem in search pars iteration: "+ex.toString());
				}
			}
		}
		catch(Exception ex)
		{
			Util.log("problem in search pars: "+ex.toString());
		}
		return null;
	}
	
	/**
	 * Uses the activity of the passed param, not this object's; a caller that is not a
	 * MainActivity gets no refresh.
	 */
	public void addItemsToAdapter(SearchServerParam searchServerParam)
	{
		Activity uiThread = searchServerParam.getActivity();
		if( uiThread instanceof MainActivity )
		{
			((MainActivity) uiThread).updateSearchedData();
		}
	}
}
