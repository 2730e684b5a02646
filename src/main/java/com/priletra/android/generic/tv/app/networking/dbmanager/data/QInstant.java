/*
 * Pairs a request string with an array of response strings.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager.data;

public class QInstant
{
	public String sRequest;
	public String[] mResponses;
}
