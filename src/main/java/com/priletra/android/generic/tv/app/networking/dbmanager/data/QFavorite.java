/*
 * One favourite entry whose type field holds TYPE_CHANNEL (0) or TYPE_VOD (1).
 */
package com.priletra.android.generic.tv.app.networking.dbmanager.data;

public class QFavorite
{
	public int		nID;
	public String	sDesc;
	public String 	sName;
	public int		type;
	public long		begTime;

	public static int TYPE_CHANNEL = 0;
	public static int TYPE_VOD = 1;
}
