/*
 * Plain holder for an ID, a request string, its responses and sVisual.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager.data;

public class QAsync
{
	public int 		nID;
	public String 	sRequest;
	public String[]	mResponses;
	public String 	sVisual;
}
