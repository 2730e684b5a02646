package com.priletra.android.generic.tv.app.networking.dbmanager.data;

import java.util.ArrayList;

/**
 * The URL lists and programs start empty rather than null, so callers can add to them directly.
 */
public class QChannel
{
	public int nID;
	public String sName;
	public String sDesc;
	public int	nFlags;							// channel flags, corresponds to ATSC standart
	public int  nAddr;
	/**
	 * Ports are signed shorts, so values above 32767 read back negative unless masked with 0xFFFF.
	 */
	public short nPort;
	public int  nRecAddr;
	public short nRecPort;
	public int  nLID;
	public String sContentID;
	public QBitmap cover;
	public boolean bList, bLoad;
	public int[] categoryIDs;
	public String sPin;

	@Deprecated public String sPIXBaseURL;

	public int nVideoFormat;
	public int nAudioFormat;
	public int nContentType;
	public int nFrameRate;
	public long toDate;
	public long progFromDate;
	public long progToDate;
	public int nRating;

	public ArrayList<QProgram> programs = new ArrayList<>();	// for cached programs

	// list of URLs for logos (ordered by priority from 0)
	public ArrayList<String> aLogoURLs = new ArrayList<>();

	// List of PixBase URLs (for square images)
	public ArrayList<String> aPIXBaseURLs = new ArrayList<>();

	// List of EPGCoverBase URLs (for vertical EPG images)
	public ArrayList<String> aEPGCoverBaseURLs = new ArrayList<>();
}
