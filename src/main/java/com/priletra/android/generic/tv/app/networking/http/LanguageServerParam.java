/*
 * Tells the middleware which language the app uses, then lets the main screen switch its language.
 * set sends the ssp call with the session id and a language id; done calls
 * MainActivity.changeLanguage when the owning activity is a MainActivity. The static set flag
 * records that the middleware accepted a language.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;

import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.tools.Language;
import com.priletra.android.tools.Net;
import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.config.AppConfig;

import org.json.JSONObject;

public class LanguageServerParam extends ServerParam
{
	private static boolean set;
	public static boolean isSet()
	{
		return set;
	}
	
	public LanguageServerParam(Activity context, ServerSignal serverSignal)
	{
		super(context, serverSignal);
	}
	
	public LanguageServerParam set()
	{
		// Id 1 when the device language is Georgian or Azerbaijani, 2 for anything else.
		int appLanguageID = 1;
		if(  !( Util.isLanguage(activity, Language.Georgian) || Util.isLanguage(activity, Language.Azerbaijan) )  )
		{
			appLanguageID = 2;
		}

		try
		{
			String url = AppConfig.getMiddlewareUrl() + "?m=ssp&sid=" + SessionServerParam.getSessionId() + "&lang=" + appLanguageID + "&maxq=1";
			String response = Net.getStringFromUrl(url, null);
			JSONObject languageJson = new JSONObject(response);
			String errorMessage = Priletra.isError(languageJson);
			if( errorMessage != null )
			{
				Util.log("There is some problem with retrieved language json: "+errorMessage);
				return this;
			}
			// Reached only on an error-free response; nothing here resets it to false.
			set = true;
		}
		catch(Exception ex)
		{
			Util.log("There was problem, while setting app language in mw: "+ex.toString());
			return this;
		}
		return this;
	}
	
	public void done()
	{
		if( activity instanceof MainActivity )
		{
			((MainActivity) activity).changeLanguage();
		}
	}
}
