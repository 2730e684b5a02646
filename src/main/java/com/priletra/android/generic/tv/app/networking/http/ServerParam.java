/*
 * Base for request objects: it keeps the Activity that issued a request, which subclasses use
 * through activity, and the ServerSignal that tags the request.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;

public abstract class ServerParam
{
	protected boolean isError;
	private ServerSignal serverSignal;
	protected Activity activity;
	public ServerSignal getServerSignal()
	{
		return serverSignal;
	}
	
	public Activity getActivity()
	{
		return activity;
	}
	
	public ServerParam(Activity activity, ServerSignal serverSignal)
	{
		this.activity = activity;
		this.serverSignal = serverSignal;
	}
	
	public boolean isError()
	{
		return isError;
	}
}
