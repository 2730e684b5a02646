/*
 * One programme on a channel: name, description, start time, length and cover URLs, whose list
 * starts empty.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager.data;

import java.util.ArrayList;

public class QProgram
{
	public int nID;
	public String sName;
	public String sDesc;
	public long begTime;
	public int length;
	public int nChannelID;
	public byte nFlags;						// channel flags, corresponds to ATSC standart
	@Deprecated
	public String sCoverURL;
	public ArrayList<String> aCoverURLs = new ArrayList<>();

}
