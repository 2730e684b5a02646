package com.priletra.android.generic.tv.app.networking.dbmanager.data;

import java.util.ArrayList;

public class QReader
{
	// for info request
	public int nIP;
	public short nPort;
	public long nTime;
	public long nGOP;
	public long nPTS;
	public long nContent;				// Content ID (unique ID of output program)
	public byte nCounter;				// for recovery packet order
	public byte nVersion;				// for alternative paths

	// csv server groups and folder paths
	public ArrayList<String> 	aGroup   = new ArrayList<>();
	public ArrayList<QServer> 	aSrv    = new ArrayList<>();


	// distribution settings for load balance


	public int nLastSrv;				// number of last balance source server
	public boolean bFast;				// fast mode trick
	public boolean bForward;			// movement direction
	public boolean bGetRand;			// get random server;
	public boolean bPlayed;				// did player make at least one stop with this reader. required for player to know if it can request optimized channel switch;
	public int nSpeed;					// fast forward/backward speed

	/**
	 * Keeps address, content, version and playback-mode fields; resets position, counter, server
	 * choice and lists.
	 */
	public void dropCache()				// drop reader caching values (during seek operations)
	{
		nGOP = 0;
		nPTS = 0;
		nTime = 0;
		nLastSrv = 0;
		nCounter = 0;
		bGetRand = false;

		aGroup.clear();
		aSrv.clear();
	}

	/**
	 * Keeps timing, counter, content and version; resets address, server choice and lists.
	 */
	public void clearCache()			// clear server cache without dropping all variables
	{
		nIP = 0;
		nPort = 0;
		nLastSrv = 0;
		bGetRand = false;

		aGroup.clear();
		aSrv.clear();
	}

	/**
	 * Resets every field except bFast, bForward, bPlayed and nSpeed, which keep their values.
	 */
	public void setDefaults()
	{
		nIP = 0;
		nPort = 0;
		nTime = 0;
		nGOP = 0;
		nPTS = 0;
		nContent = 0;
		nCounter = 0;
		nVersion = 0;
		nLastSrv = 0;
		bGetRand = false;

		aGroup.clear();
		aSrv.clear();
	}
}
