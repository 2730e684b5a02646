/*
 * Tries to recover a failed request by reopening the session, and only when the middleware
 * reported s_no_session.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;

public class Recovery
{
	private Recovery()
	{
	}
	
	public static boolean attempt(String errorMessage, int attempts, NetworkTask networkTask, Activity activity)
	{
		if( errorMessage != null && attempts > 0 && networkTask != null && activity != null )
		{
			if( errorMessage.equalsIgnoreCase("s_no_session") )
			{
				// postAttempt tries at counters 0 up to attempts, so attempts=2 allows up to three
				// session opens; the first non-null session returns true.
				return postAttempt(0, attempts, networkTask, activity);
			}
		}
		return false;
	}
	
	private static boolean postAttempt(int counter, int maxAttempts, NetworkTask networkTask, Activity activity)
	{
		SessionServerParam sessionServerParam = networkTask.openSessionInBackground(new SessionServerParam(activity, ServerSignal.OPEN_SESSION));
		if( sessionServerParam != null )
		{
			return true;
		}
		if( counter >= maxAttempts )
		{
			return false;
		}
		return postAttempt(counter+1, maxAttempts, networkTask, activity);
	}
}
