/*
 * Extends QSock2 with request/response exchanges. Each one writes a command code as a 4-byte word,
 * then its parameters, then reads a reply whose layout is fixed by the order of the reads. Results
 * go into caller-supplied lists, or onto channels found through QData.getChannelByID, so extras
 * and bulk programs attach only to channels already in QData.channels. loadChannels and
 * loadChannelExtras catch exceptions, print them and return false. The program, favorites and
 * category methods pass exceptions on to the caller.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager;

import com.priletra.android.generic.tv.app.networking.dbmanager.data.QBitmap;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QCategory;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QChannel;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QFavorite;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QProfile;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QProgram;
import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.Util;

import java.io.ByteArrayOutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class QSocket extends QSock2
{
	static final public int HSC_LOGIN_ID = 1;
	static final public int HSC_LOGOFF_ID = 110;

	static final public int HSC_GETPROFILEPARAMS_ID = 108;
	static final public int HSC_SETPROFILEPARAMS_ID = 109;

	static final public int HSC_UPDATECHANNELX_ID = 104;
	static final public int HSC_UPDATESETTINGS_ID = 105;

	static final public int HSCDB_OK = 0;
	static final public int HSCDB_ERROR = 1;
	static final public int HSCDB_REDIRECT = 100;
	static final public int HSCDB_TRYAGAIN = 200;
	static final public int HSCDB_STBLOGINV3 = 6;
	
	static final public int HSC_GETCHANNELEXTRAS_ID = 10101;

	static final public int HSC_GETCHANNELSX2_ID = 10002;
	/**
	 * Size of the raw block that loadPrograms reads and discards after the leading word.
	 */
	static final public int HSC_MAX_STR = 512;

	static final public int HSC_GETPROGRAMMS_ID = 102;
	static final public int HSC_GETPROGRAMMSX_ID = 123;			// Load bulk programme list
	
	static final public int HSC_STOREFAVORITES_ID = 107;
	static final public int HSC_LOADFAVORITES_ID = 106;

	static final public int HSC_VOD_TREE_APPEND = 1029;
	static final public int HSC_VOD_MINE = 1028;	
	static final public int HSC_VOD_EXPAND = 1026;
	static final public int HSC_VOD_TREE = 1024;
	static final public int HSC_VOD_QUERY = 1025;
	static final public int HSC_GETVOD_OPTIONSX = 1027;

	static final public int HSC_CONTENT_LOAD = 1100;
	static final public int HSC_GEN_LOAD_IMAGE = 1030;
	
	static final public int HSC_OTT_PARAMS = 1080;
	
	static final public int HSC_ADV_LOAD = 1070;

	static final public int HSC_BM_CREATE = 1061;
	static final public int HSC_BM_DELETE = 1062;
	static final public int HSC_BM_UPDATE = 1063;
	
	static final public int HSC_TSSTART_ID_V4 = 515;
	static final public int HSC_TSSTART_ID = 3;

	static final public int HSC_KA_ID = 0x78;
	
	static final public int HSC_MSGIO_ID = 1023;
	
	static final public int HSC_INSTANT_REQUEST = 1050;
	static final public int HSC_ASYNC_REQUEST = 1051;

	public QSocket(int nPort, String sIP)
	{
		super(nPort, sIP);
	}
	
	/**
	 * Reads id, name, a rating dword that is only logged, the secure flag as a 2-byte word, and
	 * then a bitmap block.
	 */
	public QProfile recvProfile() throws Exception
	{
		QProfile profile = new QProfile();

		profile.id = recvDWord();
		profile.name = recvString(false);
		int nRating = recvDWord();					// Reserved
		profile.isSecure = recvBool();

		profile.avatar = recvBitmap();

		Util.log(1, "ID: " + profile.id);
		Util.log(1, "Name: " + profile.name);
		Util.log(1, "Rating (reserved): " + nRating);
		Util.log(1, "Secure: " + profile.isSecure);
		
		return profile;
	}
	
	/**
	 * When id is 0 or negative, no size or data follow on the wire, and those fields are not set.
	 */
	public QBitmap recvBitmap() throws Exception
	{
		QBitmap bitmap = new QBitmap();
		
		bitmap.id = recvDWord();
		
		if (bitmap.id > 0)
		{
			bitmap.size = recvDWord();
			bitmap.data = recvBytes(bitmap.size);
		}

		return bitmap;
	}

	/**
	 * A negative size closes the socket and throws. Data is read in chunks of up to 32 KiB, so
	 * memory grows only as bytes arrive rather than all at once from the declared size. For
	 * example, 70000 is read as 32768, 32768 and 4464. A size of 0 returns an empty array.
	 */
	private byte[] recvBytes(int size) throws Exception
	{
		if (size < 0)
		{
			close();
			throw new SocketException("Invalid data size: " + size);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 32 * 1024));
		byte[] buf = new byte[Math.min(size, 32 * 1024)];
		int remaining = size;
		while (remaining > 0)
		{
			int n = Math.min(remaining, buf.length);
			genRecv(buf, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	boolean loadChannels(ArrayList<QChannel> aList, ArrayList<QCategory> aCats)
	{
		try
		{
			// Send command
			sendDWord(HSC_GETCHANNELSX2_ID);

			// Receive categories
			int nCount = recvDWord();
			// Categories are cleared only when the count is positive, so a reply with 0 categories
			// keeps the previous ones. The channel list, by contrast, is always cleared.
			if (nCount > 0)
			{
				aCats.clear();
				for (int i = 0; i < nCount; i++)
				{
					QCategory cat = new QCategory();
					cat.nID = recvDWord();
					cat.sName = recvString(false);
					cat.nFlags = recvDWord();
					cat.sExtraData = recvString(false);
					aCats.add(cat);
				}
			}
			
			// Skip a word and a string that are not used
			recvWord();
			// Read only to consume bytes. zeroCode changes the returned text but not how many
			// bytes are read, so the reads here and at the end both keep the stream aligned.
			recvString(true);
			
			// Load channel list
			nCount = recvDWord();
			aList.clear();
			if (nCount > 0)
			{
				for (int i = 0; i < nCount; i++)
				{
					QChannel chan = new QChannel();
					chan.nID = recvDWord();
					chan.nLID = recvDWord();
					chan.sName = recvString(false);
					chan.sDesc = recvString(false);
					chan.nVideoFormat = recvDWord();
					chan.nAudioFormat = recvDWord();
					chan.nFrameRate = recvDWord();
					chan.nFlags = recvDWord();
					
					chan.toDate = recvQWord();
					
					// Bit value 8 in nFlags decides whether toDate is kept. Otherwise it is
					// zeroed, even though its 8 bytes were still read.
					if ((chan.nFlags & 8) == 0)
						chan.toDate = 0;

					chan.nContentType = 0;
					
					chan.nAddr = recvDWord();
					chan.nPort = recvWord();
					
					chan.nRecAddr = recvDWord();
					chan.nRecPort = recvWord();

					chan.cover = recvBitmap();
					
					int nCatCount = recvDWord();
					// A negative count aborts the whole load.
					if (nCatCount < 0)
						throw new SocketException("Invalid category count: " + nCatCount);
					// Starts at most 64 entries and doubles as IDs arrive, capped at nCatCount, so
					// a large declared count is not allocated up front. For 200: 64, then 128 at
					// j=64, then 200 at j=128.
					int[] catIDs = new int[Math.min(nCatCount, 64)];
					if (nCatCount > 0)
					{
						for (int j = 0; j < nCatCount; j++)
						{
							if (j == catIDs.length)
								catIDs = Arrays.copyOf(catIDs, (int) Math.min((long) nCatCount, catIDs.length * 2L));
							catIDs[j] = recvDWord();
						}
					}
					chan.categoryIDs = catIDs;
					
					aList.add(chan);
				}
			}
			
			// Trailing word and string are not used
			recvWord();
			recvString(false);

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Sends the ID string without a terminator. If the success word is false, nothing more is
	 * read. Entries for channels not in QData.channels are still read in full to keep the stream
	 * aligned, then dropped.
	 */
	boolean loadChannelExtras(String sIDs)
	{
		try {
			sendDWord(HSC_GETCHANNELEXTRAS_ID);
			sendString(sIDs, false);
			
			boolean succ = recvBool();
			if (succ)
			{
				int nCount = recvDWord();
				for (int i = 0; i < nCount; i++)
				{
					int nChannelID = recvDWord();
					String sLogoURL = recvString(false);
					String sPIXBaseURL = recvString(false);
					String sContentID = recvString(false);
					String sEPGCoverBaseURL = recvString(false);

					QChannel chan = QData.getChannelByID(nChannelID);
					if (chan != null)
					{
						// Empty strings leave existing values alone. URLs are appended, not
						// replaced, and sPIXBaseURL always points to the first PIX URL in the
						// list.
						if (sContentID != null && sContentID.length() > 0)
							chan.sContentID = sContentID;
						
						if (sLogoURL != null && sLogoURL.length() > 0)
							chan.aLogoURLs.add(sLogoURL);

						if (sPIXBaseURL != null && sPIXBaseURL.length() > 0)
						{
							chan.aPIXBaseURLs.add(sPIXBaseURL);
							chan.sPIXBaseURL = chan.aPIXBaseURLs.get(0);
						}
						
						if (sEPGCoverBaseURL != null && sEPGCoverBaseURL.length() > 0)
						{
							chan.aEPGCoverBaseURLs.add(sEPGCoverBaseURL);
						}
					}
				}
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends channel ID, from and to, then reads and discards a word and a 512-byte block before
	 * the program count. The channel's program list is replaced.
	 */
	public boolean loadPrograms(QChannel channel, long from, long to) throws Exception
	{
		// Send command
		sendDWord(HSC_GETPROGRAMMS_ID);
		
		sendDWord(channel.nID);
		sendQWord(from);
		sendQWord(to);
		
		recvWord();
		
		byte[] skin = new byte[HSC_MAX_STR];
		genRecv(skin, HSC_MAX_STR);
		
		// Load Programs
		int nProgCount = recvDWord();
		
		channel.programs.clear();
		if (nProgCount > 0)
		{
			for (int i = 0; i < nProgCount; i++)
			{
				QProgram prog = new QProgram();
				prog.nChannelID = channel.nID;
				prog.nID = recvDWord();
				prog.sName = recvString(false);
				prog.sDesc = recvString(false);
				prog.begTime = recvQWord();
				prog.length = recvDWord();
				
				channel.programs.add(prog);
				
				// Create cover URLs
				if (channel.aEPGCoverBaseURLs.size() > 0)
				{
					for (int j = 0; j < channel.aEPGCoverBaseURLs.size(); j++)
					{
						// Builds one URL per EPG cover base: base, a "/" if missing,
						// year/month/day/, then hour and minute, then the two-digit base index j.
						// The second base gets "01" before ".jpg".
						prog.aCoverURLs.add(String.format(Locale.getDefault(), "%s%s%4d/%02d/%02d/%02d%02d%02d.jpg",
							channel.aEPGCoverBaseURLs.get(j), 
							channel.aEPGCoverBaseURLs.get(j).endsWith("/") ? "" : "/",
							Priletra.getYear64(prog.begTime),
							Priletra.getMonth64(prog.begTime),
							Priletra.getDay64(prog.begTime),
							Priletra.getHour64(prog.begTime),
							Priletra.getMinute64(prog.begTime),
							j
							));
					}
					
					// The primary cover comes from the first base.
					prog.sCoverURL = prog.aCoverURLs.get(0);
				}
			}
		}
		
		// The requested range is recorded even if no programs came back.
		channel.progFromDate = from;
		channel.progToDate = to;
		
		return true;
	}

	/**
	 * Sends the range, then the content-ID string with a terminator. A reply value of 0 throws,
	 * and any other value continues. Programs are appended to each channel's existing list without
	 * clearing it. Programs for unknown channels are read and dropped.
	 */
	boolean loadProgramsBulk(String sContentIDs, long beg, long end) throws Exception
	{
		// Send command
		sendDWord(HSC_GETPROGRAMMSX_ID);			// 123
		
		sendQWord(beg);
		sendQWord(end);
		
		sendString(sContentIDs, true);
		
		int nRetVal = recvDWord();
		if (nRetVal == 0)
			throw new Exception("loadProgramsBulk: retval == 0");
		
		// Load Programs
		int nProgCount = recvDWord();
		
		Util.log(0, "Received " + nProgCount + " EPG entries...");

		if (nProgCount > 0)
		{
			for (int i = 0; i < nProgCount; i++)
			{
				QProgram prog = new QProgram();
				prog.nChannelID = recvDWord();
				prog.nID = recvDWord();
				prog.sName = recvString(false);
				prog.sDesc = recvString(false);
				prog.begTime = recvQWord();
				prog.length = recvDWord();
				
				QChannel channel = QData.getChannelByID(prog.nChannelID);
				if (channel != null)
				{
					channel.programs.add(prog);
				
					// Each matched program sets the range on its channel, so only channels that
					// received at least one program get beg/end.
					channel.progFromDate = beg;
					channel.progToDate = end;
					
					// Create cover URLs
					if (channel.aEPGCoverBaseURLs.size() > 0)
					{
						for (int j = 0; j < channel.aEPGCoverBaseURLs.size(); j++)
						{
							prog.aCoverURLs.add(String.format(Locale.getDefault(), "%s%s%4d/%02d/%02d/%02d%02d%02d.jpg",
								channel.aEPGCoverBaseURLs.get(j), 
								channel.aEPGCoverBaseURLs.get(j).endsWith("/") ? "" : "/",
								Priletra.getYear64(prog.begTime),
								Priletra.getMonth64(prog.begTime),
								Priletra.getDay64(prog.begTime),
								Priletra.getHour64(prog.begTime),
								Priletra.getMinute64(prog.begTime),
								j
								));
						}
						
						prog.sCoverURL = prog.aCoverURLs.get(0);
					}
				}
			}
		}
		
		return true;
	}

	public QCategory recvCategory() throws Exception
	{
		QCategory cat = new QCategory();
		cat.nID = recvDWord();
		cat.sName = recvString(false);
		cat.nFlags = recvDWord();
		cat.sExtraData = recvString(false);
		return cat;
	}
	
	/**
	 * Clears first, so a zero or negative count leaves the list empty.
	 */
	public void recvCategoryArray(ArrayList<QCategory> aList) throws Exception
	{
		aList.clear();
		int nCount = recvDWord();
		for (int i = 0; i < nCount; i++)
		{
			aList.add(recvCategory());
		}
	}

	/**
	 * The list is cleared before reading, so an exception partway through leaves it holding only
	 * the entries read so far.
	 */
	public boolean loadFavorites(ArrayList<QFavorite> aList) throws Exception
	{
		sendDWord(HSC_LOADFAVORITES_ID);
		
		aList.clear();
		
		int nCount = recvDWord();
		for (int i = 0; i < nCount; i++)
		{
			QFavorite fav = new QFavorite();
			fav.type = recvDWord();
			fav.nID = recvDWord();
			fav.sName = recvString(false);
			fav.sDesc = recvString(false);
			
			aList.add(fav);
		}
		return true;
	}

	/**
	 * Writes the count and then each entry in the same field order that loadFavorites reads. No
	 * reply is read here.
	 */
	public boolean storeFavorites(ArrayList<QFavorite> aList) throws Exception
	{
		sendDWord(HSC_STOREFAVORITES_ID);
		
		int nCount = aList.size();
		sendDWord(nCount);
		for (int i = 0; i < nCount; i++)
		{
			QFavorite fav = aList.get(i);
			sendDWord(fav.type);
			sendDWord(fav.nID);
			sendString(fav.sName, false);
			sendString(fav.sDesc, false);
		}
		return true;
	}
}
