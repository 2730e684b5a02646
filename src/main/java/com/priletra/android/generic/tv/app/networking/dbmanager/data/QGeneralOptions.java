package com.priletra.android.generic.tv.app.networking.dbmanager.data;

/**
 * Global options; each QServer field is an InetSocketAddress holding a host and port.
 */
public class QGeneralOptions
{
	public QServer tsServer;
	public QServer liveServer;
	public QServer overrideFM;
	public String overrideFMList;
	public int nOldMedia;					// old media show instructions
	public boolean bPreciseSeek;			// make extra effort for precise (to second) seeking
	public boolean isOTTEnabled;
	public boolean isOTTMode;
	public QServer youTube;
}
