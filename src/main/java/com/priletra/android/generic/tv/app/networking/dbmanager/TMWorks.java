/*
 * Keeps one shared socket connection to a manager server and runs a binary request-and-reply
 * protocol over it for the whole app: login, keep-alive, messages, channel and EPG loading, VOD
 * trees, adverts, content marks, settings and playback reader lookup. Almost every request method
 * first calls startTMConnection, which reuses an open socket or opens and negotiates a new one,
 * then writes an opcode and reads the reply fields in a fixed order that must match the server
 * exactly. All state is static and shared, and most methods are synchronized on the class, so two
 * requests never interleave their bytes on the socket. initialize must run before any request,
 * because it fills the server list and creates generalOptions. Incoming server messages wait in
 * msgIn for the UI, and UI answers wait in msgOut until the next watchdog exchange.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager;

import android.os.AsyncTask;

import com.priletra.android.generic.tv.app.SplashScreen;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QAdvert;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QAsync;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QBitmap;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QChannel;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QContent;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QContentMark;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QGeneralOptions;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QInstant;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QMsgInfo;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QParams;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QProfile;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QReader;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QSTBStats;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QServer;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QVOD;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QVODCat;
import com.priletra.android.tools.IpPort;
import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.Time;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TMWorks {

	/**
	 * Number of random draws startTMConnection makes, trying to land on a server index other than
	 * the one that just failed, before it steps to the next index in order.
	 */
	public static final int RANDOM_SELECTOR_COUNTER = 50;

	/**
	 * Created by initialize and reset there; read for OTT mode, overridden readers, precise seek
	 * and the old-media fallback, so it is null until initialize has run.
	 */
	public static QGeneralOptions generalOptions;

	/**
	 * Passed to Util.getMacAddress as the third and last way to obtain a MAC before falling back
	 * to an empty string.
	 */
	public static SplashScreen splashScreen = null;

	/**
	 * Known manager addresses in configuration order; nCurServer indexes into it, and redirects or
	 * switch requests append addresses not already listed.
	 */
	static ArrayList<QServer> servers = new ArrayList<QServer>();
	/**
	 * The single shared socket; startTMConnectionOrg replaces it on each new negotiation and every
	 * protocol method reads and writes it, so calls must hold the class lock.
	 */
	static QSocket tmsok;
	/**
	 * Set by doTMLogin and cleared by doTMLogoff and initialize; while true, each renegotiation
	 * replays the login for QData.loggedProfile, and messages carrying "iflogin" are shown only in
	 * this state.
	 */
	static boolean bLoggedOn;

	/**
	 * Both servers are sent to the manager during every handshake; they stay null until a first
	 * failure or success sets them.
	 */
	static QServer lastTriedServer;
	static QServer lastGoodServer;

	/**
	 * Index into servers of the address the next connection attempt uses.
	 */
	static int nCurServer;

	/**
	 * Terminal ID from the last successful handshake; the value -1 means the manager rejected this
	 * box.
	 */
	static int nBoxID;
	/**
	 * Server clock minus local clock in milliseconds, set during each handshake.
	 */
	public static long timeDiff;

	/**
	 * msgIn holds server messages waiting to be shown, head first; msgOut holds user answers
	 * waiting for the next doMessageIO.
	 */
	static ArrayList<QMsgInfo> msgIn = new ArrayList<QMsgInfo>();
	static ArrayList<QMsgInfo> msgOut = new ArrayList<QMsgInfo>();

	/**
	 * Serialized into every keep-alive sent by sendXKA.
	 */
	public static QSTBStats stbStats = new QSTBStats();

	public static void initialize()
	{
	   Util.log(0, "Init TMWorks");
		// Clears the logged profile (so a reconnect logs nobody in again) and rebuilds the server
		// list from AppConfig; the list must not be empty before connecting.
		QData.loggedProfile = null;
		bLoggedOn = false;

		nCurServer = 0;

		servers.clear();

		List<IpPort> tmServers = AppConfig.getDBManagerAddresses();

		// Each configured address becomes a QServer in the same order, and because nCurServer was
		// reset to 0 the first configured address is tried first.
		servers.clear();

		Util.log("TM servers:");
		for (int i=0; i < tmServers.size(); i++)
		{
			QServer server = new QServer(tmServers.get(i).getIp(), tmServers.get(i).getPort());
			Util.log(server.toString());
			servers.add(server);
		}

		// A fresh options object drops any OTT mode, override reader or other option left from
		// before this call.
		generalOptions = new QGeneralOptions();

      	}

	/* Connection to Top Manager */

	public static synchronized void switchCurrentServerAndCloseTM(String ipPort)
	{
	   if (ipPort == null)
	   {
	      int nRandom = Util.generateRandom(servers.size());
	      nCurServer = nRandom;
	   }
	   else
	   {
	      String[] splited = ipPort.split(":");
	      String ip = splited[0];
	      // A text without a colon or with a non-numeric port throws here before any state
	      // changes.
	      int    port = Integer.valueOf(splited[1]);

	      for (int i=0; i<servers.size(); i++)
         {
            QServer server = servers.get(i);
            if (server.getPort() == port && server.getIPString().equals(ip))
            {
               nCurServer = i;
               Util.log("set current server index: " + i);
               if (tmsok != null)
               {
                  tmsok.close();
               }
               return;
            }
         }

	      // Unknown addresses are appended, and the index points at the new last element.
	      QServer server= new QServer(ip, port);
	      Util.log("set current server: " + ip + " , " + port);
         nCurServer = servers.size();
	      servers.add(server);
	   }

      if (tmsok != null)
      {
         tmsok.close();
      }
	}

	/**
	 * Returns 0 when connected, 1 when the socket could not be opened, 2 for a rejection or broken
	 * reply, and 3 when the first reply word could not be read. The outer loop repeats only after
	 * a success or redirect: a success breaks out of the switch, the do-while ends, and the
	 * open-socket check at the top returns 0; a redirect closes the socket, so the next pass
	 * negotiates with the new nCurServer.
	 */
	static int startTMConnectionOrg()
	{
		while (true)
		{
			if (tmsok != null && tmsok.isOpen())
				return 0; // already connected - fast return

			// Counts every negotiation attempt, redirects included, and is reported to the server
			// in the handshake.
			nConnectAttempts++;

			Util.log(0, "+ Starting server connection: " + tmsok + " " + (tmsok != null ? (tmsok.isOpen() ? "(true)" : "(false)") : "(N/A)"));

			Util.log(1, "+ Current attempt: " + nConnectAttempts);
			Util.log(1, "+ Bad attempts: " + nBadAttempts);
			Util.log(1, "+ Partial good attempts: " + nPartialAttempts);
			Util.log(1, "+ Last tried server: " + lastTriedServer);
			Util.log(1, "+ Last good server: " + lastGoodServer);

			// The previous socket is closed and dropped so that a new QSocket is built for the
			// current server's port and address.
			if (tmsok != null)
			{
				tmsok.close();
				tmsok = null;
			}

			QServer srv = servers.get(nCurServer);

			Util.log(0, "+ Connecting to server " + (nCurServer + 1) + ": " + srv);

			if (tmsok == null)
				tmsok = new QSocket(srv.getPort(), srv.getIPString());

			tmsok.setTimeOut(6000);
			tmsok.setTimed(true);

			// Open failures are the only ones counted as bad; startTMConnection does not count
			// code 1 as partial.
			if (!tmsok.open()) // server could not be connected
			{
				Util.log(0, "Server could not be connected");

				nBadAttempts++;
				return 1;
			}

			// MAC lookup falls back from the eth0 interface, to a lookup with no interface name,
			// to the splash screen, and finally to an empty string; it is lower-cased before being
			// sent.
			String mac_addr = Util.getMacAddress("eth0");
			if (mac_addr == null)
			{
				mac_addr = Util.getMacAddress((String) null);
			}
			if (mac_addr == null)
			{
				mac_addr = Util.getMacAddress(splashScreen);
			}
			if (mac_addr == null)
			{
				mac_addr = "";
			}

			mac_addr = mac_addr.toLowerCase();

			Util.log("mac: " + mac_addr);

			// GoodQServer Protocol: client: attempt#,good,bad,partial,lastTried,lastGood

			Util.log(0, "+ Negotiating with server");

			try
			{
				// Handshake order is a word 6, the four attempt counters as DWords (attempts,
				// good, bad, partial), the last-tried and last-good server structs, a false bool
				// and the MAC string; the server reads these fields in this exact order.
				tmsok.sendWord((short) 6);
				tmsok.sendDWord(nConnectAttempts);
				tmsok.sendDWord(nGoodAttempts);
				tmsok.sendDWord(nBadAttempts);
				tmsok.sendDWord(nPartialAttempts);

				byte[] cstData = QServer.getCStructBytes(lastTriedServer);
				tmsok.genSend(cstData, cstData.length);

				cstData = QServer.getCStructBytes(lastGoodServer);
				tmsok.genSend(cstData, cstData.length);

				tmsok.sendBool(false);
				tmsok.sendString(mac_addr, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return 2;
			}

			Util.log(0, "+ Waiting server answer (" + mac_addr + ")");

			boolean continueFlag = false;

			// The loop lets a retry reply (code 200) read a new reply word on the same socket
			// without resending the handshake.
			do
			{
				continueFlag = false;

				short responseType = 0;

				try
				{
					// Failure to read the reply type is the only case returning 3.
					responseType = tmsok.recvWord();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Util.log(1, "+ Server protocol error N1");

					return 3;
				}

				switch (responseType)
				{
				case 0: // success

					Util.log(0, "+ Server is responding...");

					String info = "";

					try
					{
						nBoxID = tmsok.recvDWord();
						Util.log("STB ID: " + nBoxID);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return 2;
					}

					// On rejection the socket is closed and the method waits one second before
					// returning; startTMConnection then waits one more second after choosing the
					// next server.
					if (nBoxID == -1)
					{
						Util.log(0, "+ Server rejected us (probably MAC in not in DB), retrying after 1 sec");
						tmsok.close();

						sleep(1);
						return 2;
					}

					try
					{
						// The first string is the settings text parsed into QData.systemSettings
						// below; the second is read and discarded so that the following fields
						// line up.
						info = tmsok.recvString(false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Util.log(1, "+ Server protocol error N2/1");

						return 2;
					}

					try
					{
						tmsok.recvString(false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Util.log(1, "+ Server protocol error N2/2");

						return 2;
					}

					long serverTime=0;
					try
					{
						// The server time is a QWord, converted by Time.convertPriletraToOrigin
						// before the difference is taken; a converted 1,000,500 against a local
						// 1,000,000 gives timeDiff 500, meaning the server is half a second ahead.
						serverTime = tmsok.recvQWord();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Util.log(1, "+ Server protocol error N3");
						return 2;
					}

					// time difference (in msec.)
					timeDiff = Time.convertPriletraToOrigin(serverTime) - System.currentTimeMillis();

					QData.systemSettings.parseString(info);

					// Profiles are cleared before their count arrives, so a failure partway
					// through leaves only the profiles received so far.
					QData.profiles.clear();

					int nCount=0;

					try
					{
						nCount = tmsok.recvWord();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Util.log(1, "+ Server protocol error N4");
						return 2;
					}

					for (int i = 0; i < nCount; i++)
					{
						try
						{
							QProfile p = tmsok.recvProfile();
							QData.profiles.add(p);
						}
						catch (Exception e)
						{
							e.printStackTrace();

							return 2;
						}
					}

				   // The replayed login runs on this thread with the class lock already held; its
				   // own startTMConnection call finds the socket open and returns at once. A
				   // failed replay closes the socket so the next request negotiates again.
				   if (bLoggedOn)
				   {
				      boolean ok = doTMLogin(QData.loggedProfile);
				      if (!ok) {
				         tmsok.close();
				         return 2;
				      }

				      lastGoodServer = srv;
				   }
				   else {
				      lastGoodServer = srv;
				   }

				   // Incremented only after a fully completed handshake.
				   nGoodAttempts++;

					break;

				case 1: // failure

					String err = "";

					try
					{
						// The error text is only logged; the result is the same 2 as any other
						// rejection.
						err = tmsok.recvString(false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Util.log(1, "+ Server protocol error N6");
						return 2;
					}

					Util.log(0, "+ Server rejected us with error: '" + err + "'");

					return 2;

				case 100: // redirect

					Util.log(0, "+ Top Manager redirected us");

					String redir = "";

					/*
					 * NOTE: if IP+Port in theTopMgrs array, switch to this server
					 * (just a plain counter update in code)
					 */

					try
					{
						// The redirect must be "ip:port"; a missing port throws and is caught
						// below, returning 2, and port 0 falls back to the default. For example, a
						// redirect to an address already in servers just moves nCurServer to its
						// index.
						redir = tmsok.recvString(true);

						String ip_port[] = redir.split(":");

						int port = 0;
						String ip = ip_port[0];

						port = Integer.parseInt(ip_port[1]);

						if (port == 0)
							port = 1709; // in case there wasn't any port in
	                  // the redirect spec.

						tmsok.close();

						// search for the server in existing ones
						int i = 0;
						boolean found = false;
						for (; i < servers.size(); i++)
						{
							if (servers.get(i).getIPString().equals(ip) && servers.get(i).getPort() == port)
							{
								found = true;
							   nCurServer = i;
								break;
							}

						}

						// This break leaves the switch, so the do-while ends and the outer loop
						// reconnects to the found index.
						if (found)
							break;

						QServer server = new QServer(ip, port);

						nCurServer = servers.size();

						servers.add(server);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return 2;
					}

					break; // reconnect to the new server

				case 200: // try again in 5 secs

					Util.log(0, "+ Server asks to retry in " + 5 + " sec");

					// The wait is five seconds; setting continueFlag and continuing jumps to the
					// do-while condition, which is true, so the next reply word is read from the
					// same socket.
					sleep(5);

					continueFlag = true;
					continue;

				default: // unexpected response
					// Any other reply code returns 2.
					Util.log(0, "+ Unknown server response: " + responseType);
					{
						return 2;
					}
				}
			}
			while (continueFlag);
		}
	}

	/**
	 * Returns true only when the socket is open and negotiated. On failure it records the failed
	 * server, chooses another index for the next attempt and returns false after a one-second
	 * pause, so callers fail at once instead of looping here.
	 */
	public static synchronized boolean startTMConnection()
	{
		int nResult = startTMConnectionOrg();

		if (nResult != 0)
		{

			// nCurServer still points at the server that just failed, so it is recorded here
			// before a new index is chosen.
			lastTriedServer = servers.get(nCurServer);
			if (nResult == 2 || nResult == 3)
				nPartialAttempts++;

			// try another server

			Random r = new Random();
			// Seeding with the server time means calls made with the same server time draw the
			// same sequence of indexes.
			r.setSeed(Priletra.getServerTime());

			int nFailsafe = 0;
			int startSrvIdx = nCurServer;
			// Up to 49 random draws are made to get an index different from the failed one; on the
			// 50th hit the index steps forward and wraps. With a single server every draw returns
			// 0, so after 49 draws the index becomes 1 and wraps back to 0.
			do
			{
				if (startSrvIdx == nCurServer)
				{
					nFailsafe++;

					if (nFailsafe < RANDOM_SELECTOR_COUNTER)
						nCurServer = r.nextInt(servers.size());
					else
					{
						nCurServer++;
						if (nCurServer >= servers.size())
							nCurServer = 0;
						break;
					}
				}
				else {
				   break;
				}
			}
			while (true);

			Util.log(0, "Randomly selected server index: " + nCurServer);

			sleep(1);

			return false;
		}

		return true;
	}

	/* Protocol */

	public static synchronized boolean doTMLogin(QProfile p)
	{
		// Returns true once the login reply has been read, whatever p.result holds, so callers
		// must check p.result to know whether the server accepted the profile.
		boolean bResult = false;

		// Cleared first so a caller sees an empty message when no connection could be made;
		// p.result is then left unchanged.
		p.message = "";
		if (startTMConnection())
		{
			try
			{
				// Login request is the opcode, profile ID, a zero DWord and the password; the
				// reply is a QWord that is discarded, a result word and a message string.
				tmsok.sendDWord(QSocket.HSC_LOGIN_ID);
				tmsok.sendDWord(p.id);
				tmsok.sendDWord(0);
				tmsok.sendString(p.password, true);

				tmsok.recvQWord();
				p.result = tmsok.recvWord();
				p.message = tmsok.recvString(true);

				bResult = true;
				// Setting the flag and the profile here makes every later renegotiation replay
				// this login.
				bLoggedOn = true;

				QData.loggedProfile = p;

				// OTT parameters are fetched on the same connection right after login; their
				// errors are caught inside and do not fail the login.
				getOTTParams();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// On any protocol error the profile carries result -1 and a fixed message.
				p.result = -1;
				p.message = "Server Connection Error";
				return false;
			}
		}

		return bResult;
	}

	public static synchronized boolean doTMLogoff()
	{
		// Returns true only if the logoff reply was fully read; no connection gives false.
		boolean bResult = false;

		if (startTMConnection())
		{
			try
			{
				// The flag is cleared before sending, so even a failed logoff stops renegotiations
				// from replaying the login.
				bLoggedOn = false;
				tmsok.sendDWord(QSocket.HSC_LOGOFF_ID);
				tmsok.recvWord(); // result not used
				tmsok.recvString(true); // message not used

				QData.loggedProfile = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}

			bResult = true;
		}

		return bResult;
	}

	/**
	 * Reads the live, timeshift and YouTube server addresses when the server reports OTT mode;
	 * when OTT is not enabled in the options the mode is forced off without contacting the server.
	 */
	static void getOTTParams()
	{
		if (generalOptions.isOTTEnabled)
		{
			Util.log(0, "Checking OTT params");

			try
			{
				tmsok.sendDWord(QSocket.HSC_OTT_PARAMS);

				generalOptions.isOTTMode = tmsok.recvBool();

				if (generalOptions.isOTTMode)
				{
					Util.log(0, "OTT params OK, loading");

					// Each address arrives as an IP DWord followed by a port word, in the order
					// live, timeshift, YouTube, then a string that is read and discarded.
					int nIP = tmsok.recvDWord();
					int nPort = tmsok.recvWord();

					generalOptions.liveServer = new QServer(nIP, nPort);

					nIP = tmsok.recvDWord();
					nPort = tmsok.recvWord();

					generalOptions.tsServer = new QServer(nIP, nPort);

					nIP = tmsok.recvDWord();
					nPort = tmsok.recvWord();

					generalOptions.youTube = new QServer(nIP, nPort);

					tmsok.recvString(false);

					Util.log(0, "OTT params loaded");

					Util.log(1, "+ Live Server: " + generalOptions.liveServer);
					Util.log(1, "+ TS Server: " + generalOptions.tsServer);
					Util.log(1, "+ YouTube Server: " + generalOptions.youTube);
				}
			}
			catch (Exception e)
			{
				// Errors are only printed, so fields assigned before the failure keep their new
				// values.
				e.printStackTrace();
			}
		}
		else
		{
			generalOptions.isOTTMode = false;
		}
	}

	/* Watchdog */

	static int nConnectAttempts = 0;
	/**
	 * Handshake statistics sent on every negotiation: good counts completed handshakes, bad counts
	 * sockets that failed to open, partial counts failures after opening (codes 2 and 3).
	 */
	static int nGoodAttempts = 0;
	static int nBadAttempts = 0;
	static int nPartialAttempts = 0;

	/**
	 * Keep-alive layout is the opcode, number, tracker, lease and flags QWords, the stats bytes,
	 * then the count of QData.commands followed by each command's bytes; no reply is read, so
	 * success only means the bytes were written.
	 */
	static synchronized boolean sendXKA(int nNumber, int nTracker, long uLease, long uFlags)
	{
		boolean bResult = false;

		if (startTMConnection())
		{
			try
			{
				tmsok.sendDWord(QSocket.HSC_KA_ID);

				tmsok.sendDWord(nNumber);

				tmsok.sendDWord(nTracker);

				tmsok.sendQWord(uLease);
				tmsok.sendQWord(uFlags);

				byte[] cstData = stbStats.getBytes();

				tmsok.genSend(cstData, cstData.length);

				tmsok.sendDWord(QData.commands.size());

				for (int i = 0; i < QData.commands.size(); i++)
				{
					cstData = QData.commands.get(i).getBytes();

					tmsok.genSend(cstData, cstData.length);
				}

				bResult = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}

		return bResult;
	}

	/* Messaging */

	static int nLastMsgID = 1;

	/**
	 * The server sends messages, each preceded by a true bool, until a false bool. Only IDs above
	 * nLastMsgID are queued, so with nLastMsgID 1 and arriving IDs 3, 3, 2, only the first 3 is
	 * queued. Then every pending response goes out preceded by true, and a final false ends the
	 * exchange.
	 */
	static synchronized boolean doMessageIO()
	{
		boolean bResult = false;

		QMsgInfo I;

		if (startTMConnection())
		{
			try
			{
				tmsok.sendDWord(QSocket.HSC_MSGIO_ID);

				while (tmsok.recvBool())
				{
					// message follows

					I = new QMsgInfo();
					I.id = tmsok.recvDWord();
					I.data = tmsok.recvString(false);

					if (I.id > nLastMsgID)
					{
						queueMSGForDisplay(I);
						nLastMsgID = I.id;
					}
				}

				while ((I = getMSGForResponse()) != null)
				{
					tmsok.sendBool(true); // prepare to send message response
					tmsok.sendDWord(I.id); // send message ID
					tmsok.sendString(I.data, false); // besides ID, send data
					// (button clicked)
				}

				tmsok.sendBool(false);

				bResult = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}

		return bResult;
	}

	/**
	 * Messages whose "over" parameter is 2 jump to the head of the queue; any other value goes to
	 * the tail.
	 */
	static synchronized void queueMSGForDisplay(QMsgInfo m)
	{
		QParams p = new QParams();

		p.parseString(m.data);

		if (p.getInt("over") == 2)
			msgIn.add(0, m); // immediate, insert at head of the queue
		else
			msgIn.add(m); // add message to our queue
	}

	/**
	 * Removes and returns the oldest queued message, or null when the queue is empty.
	 */
	static synchronized QMsgInfo getMSGForDisplay()
	{
		QMsgInfo m = null;
		if (msgIn.size() > 0)
		{
			m = msgIn.get(0);
			msgIn.remove(0);
		}

		return m;
	}

	/**
	 * Same first-in first-out removal for pending responses; doMessageIO drains it until it
	 * returns null.
	 */
	static synchronized QMsgInfo getMSGForResponse()
	{
		QMsgInfo m = null;
		if (msgOut.size() > 0)
		{
			m = msgOut.get(0);
			msgOut.remove(0);
		}

		return m;
	}

	/**
	 * The response ID comes from the "id" the display path placed in the params. "btns" is added
	 * only for a button index of 0 or more, "input" only for non-null text, and "ver" always; so a
	 * button index of -1 with null text sends only the version. The result is sent on the next
	 * doMessageIO.
	 */
	public synchronized static void doMessageResponse(QParams p, String version, int clickedButton, String inputText)
	{
		QMsgInfo I = new QMsgInfo();

		I.id = p.getInt("id");
		
		Util.log("message response:");
		Util.log("id: " + I.id);
		Util.log("app version: " + version);
		Util.log("btnClicked: " + clickedButton);
		Util.log("inputText: " + inputText);

		QParams op = new QParams();

		if (clickedButton >= 0)
			op.setInt("btns", clickedButton);
		if (inputText != null)
			op.setString("input", inputText);

		op.setString("ver", version);

		I.data = op.composeString();

		msgOut.add(I);
	}

	/**
	 * The UI side used by doMessageCheck: whether a message is already shown, its type, the idle
	 * time in milliseconds, and how to show a new one.
	 */
	public interface MessageCallback
	{
		public boolean hasMessage();
		public int getMessageType();
		public int getIdleMillis();
		public void displayMessage(QParams messageParams);
	}

	/**
	 * Not synchronized itself; queue access goes through the synchronized helpers.
	 */
	public static void doMessageCheck(MessageCallback callback)
	{
		QMsgInfo I = getMSGForDisplay();

		if (I != null)
		{
			QParams pm = new QParams();

			pm.parseString(I.data);

			boolean bCanDisplay = false;

			int nOver = pm.getInt("over");

			boolean bHasMessage = callback.hasMessage();

			// With nothing on screen any message may show. Over an existing one, "over" 2 always
			// may, "over" 1 only when its type matches the one shown, and otherwise the message
			// goes back to the queue for a later check.
			if (!bHasMessage)
			{
				bCanDisplay = true;
			}

			if (bHasMessage)
			{
				if (nOver == 2)
					bCanDisplay = true;
				else if ((nOver == 1))
				{
					if (callback.getMessageType() == pm.getInt("type"))
						bCanDisplay = true;
				}
			}

			if (bCanDisplay)
			{
				boolean bDisplay = true;

				// A message that passed the check above but fails the login or idle condition is
				// dropped, not requeued.
				if (pm.getString("iflogin") != null)
				{
					if (!bLoggedOn)
						bDisplay = false;
				}

				// "ifidle" is in seconds; 30 gives 30000, so the message shows only after more
				// than 30000 ms idle, and 0 means no idle condition.
				int nIfIdle = pm.getInt("ifidle") * 1000;

				if (bDisplay && (nIfIdle == 0 || callback.getIdleMillis() > nIfIdle))
				{
					// The ID is put into the params so doMessageResponse can read it back later.
					pm.setInt("id", I.id);
					callback.displayMessage(pm);
				}
			}
			else
			{
				queueMSGForDisplay(I);
			}
		}
	}

	/**
	 * Sends a keep-alive, then exchanges messages; each failure is only logged, and the second
	 * step runs even if the first failed. The bLoggedOn parameter hides the static field of the
	 * same name.
	 */
	public static void doTMWatchdog(int nHD, long uLease, long uFlags, int nBoxIDM, int nPropZero, boolean bLoggedOn, boolean bDescramble)
	{
		boolean bResult = false;

		// Tracker value equals nPropZero shifted left 2, login flag at bit 4, descramble flag at
		// bit 5, ORed with nBoxIDM. For example nPropZero 1, logged in, no descramble and nBoxIDM
		// 2 give 4 + 16 + 2 = 22; the fields stay apart only while nBoxIDM and nPropZero each fit
		// in two bits.
		bResult = sendXKA(nHD, (nPropZero | ((bLoggedOn ? 1 : 0) | (bDescramble ? 1 : 0) << 1) << 2) << 2 | nBoxIDM, uLease, uFlags);

		if (bResult)
		{
			Util.log(0, "Sent PING to TOP MANAGER");
		}
		else
		{
			Util.log(0, "Sending PING to TOP MANAGER failed");
		}

		bResult = doMessageIO();

		if (bResult)
		{
			Util.log(0, "Exchanged MESSAGES with TOP MANAGER");
		}
		else
		{
			Util.log(0, "Exchanging MESSAGES with TOP MANAGER failed");
		}
	}

	public static synchronized boolean doInstantRequest(QInstant p)
	{
		boolean bResult = false;

		if (startTMConnection())
		{
			Util.log(0, "Instant Request [" + p.sRequest + "]");

			try
			{
				tmsok.sendDWord(QSocket.HSC_INSTANT_REQUEST);
				tmsok.sendString(p.sRequest, false);

				// A negative count is turned into an exception, so the method returns false; a
				// count of zero leaves an empty response array.
				int nCount = tmsok.recvDWord();
				if (nCount < 0)
					throw new Exception("Invalid response count: " + nCount);

				ArrayList<String> responses = new ArrayList<String>();

				for (int i = 0; i < nCount; i++)
				{
					responses.add(tmsok.recvString(false));
				}

				p.mResponses = responses.toArray(new String[responses.size()]);

				bResult = true;

				Util.log(0, "Instant Response count = " + nCount);
				if (nCount > 0)
					Util.log(0, "Response(0) = [" + p.mResponses[0] + "]");
			}
			catch (Exception e)
			{
				e.printStackTrace();

				return false;
			}
		}

		return bResult;
	}

	/* Async */

	static synchronized boolean asyncRequest(QAsync p)
	{
		// The current p.nID goes out with the request and the server's reply replaces it;
		// doAsyncRequest treats a returned 0 as completion. The responses and the sVisual string
		// follow the ID.
		boolean bResult = false;

		if (startTMConnection())
		{
			Util.log(0, "Asynchronous Request [" + p.sRequest + "]");

			try
			{
				tmsok.sendDWord(QSocket.HSC_ASYNC_REQUEST);
				tmsok.sendString(p.sRequest, false);
				tmsok.sendDWord(p.nID);

				p.nID = tmsok.recvDWord();

				int nCount = tmsok.recvDWord();
				if (nCount < 0)
					throw new Exception("Invalid response count: " + nCount);

				ArrayList<String> responses = new ArrayList<String>();

				for (int i = 0; i < nCount; i++)
				{
					responses.add(tmsok.recvString(false));
				}

				p.mResponses = responses.toArray(new String[responses.size()]);

				p.sVisual = tmsok.recvString(false);

				bResult = true;

				Util.log(0, "Asynchronous Response ID [" + p.nID + "], count = " + nCount);
				if (nCount > 0)
					Util.log(0, "Response(0) = [" + p.mResponses[0] + "]");
			}
			catch (Exception e)
			{
				e.printStackTrace();

				return false;
			}
		}

		return bResult;
	}

	/**
	 * Polls asyncRequest until the returned ID is 0, and returns false on a request failure,
	 * timeout or cancellation. The timeout is given in seconds, and each sleep grows by nStepInc:
	 * with step 1 the waits are 1, 2, 3, 4 s... and the elapsed time is checked only after a
	 * request, so the real wait can exceed the timeout by one step. The class lock is held
	 * throughout, so other synchronized requests wait.
	 */
	public static synchronized boolean doAsyncRequest(QAsync p, int nTimeout, int nStepInc, AsyncTask task)
	{
		nTimeout *= 1000;
		long nTicks = System.currentTimeMillis();
		int nSleep = nStepInc;
		boolean bResult = true;

		do
		{
			if (!asyncRequest(p))
			{
				bResult = false;
				break;
			}

			if (p.nID == 0)
				break;

			long nCurTicks = System.currentTimeMillis();

			if (nCurTicks - nTicks > nTimeout)
			{
				bResult = false;
				break;
			}

			sleep(nSleep);
			nSleep += nStepInc;

			if (task != null && task.isCancelled())
			{
				bResult = false;
				break;
			}
		}
		while (true);

		return bResult;
	}

	public static synchronized boolean doAsyncRequest(QAsync p, int nTimeout, AsyncTask task)
	{
		// Timeout in seconds with a one-second growing step.
		return doAsyncRequest(p, nTimeout, 1, task);
	}

	public static synchronized boolean doAsyncRequest(QAsync p, AsyncTask task)
	{
		// Defaults to a ten-second timeout and a one-second step.
		return doAsyncRequest(p, 10, 1, task);
	}

	/* Channels/Extras */

	public static synchronized boolean refreshChannelList()
	{
		return refreshChannelList(false);
	}

	public static synchronized boolean refreshChannelList(boolean bExtras)
	{
		boolean bResult = false;

		// Channels are cleared before loading, so a failed load leaves the list empty.
		QData.channels.clear(); // reset channel collection

		int nIntents = 0;

		// Attempts are counted only after a connection succeeds, so up to four loads are tried;
		// connection failures do not count toward that limit, and each one costs the one-second
		// pause in startTMConnection.
		while (true)
		{
			if (startTMConnection())
			{
				bResult = tmsok.loadChannels(QData.channels, QData.categories);

				if (bResult && bExtras)
				{
					QChannel c;
					// Extras are requested with the comma-joined channel IDs, such as "12,15,40".
					String order = "";

					Util.log(0, "Downloading Channel Extras...");

					for (int i = 0; i < QData.channels.size(); i++)
					{
						c = QData.channels.get(i);
						if (order.length() > 0)
							order += ",";

						order += String.valueOf(c.nID);
					}

					if (order.length() > 0)
						tmsok.loadChannelExtras(order);
				}

				nIntents++;
			}

			if (bResult || (nIntents > 3))
				break;
		}

		return bResult;
	}

	public static synchronized boolean updateChannel(int nCID, int nSID, int nFlags)
	{
		Util.log(0, "updateChannel => id: " + nCID + " , lid: " + nSID + " , flags: " + nFlags );

		if (startTMConnection())
		{
			try
			{
				tmsok.sendDWord(QSocket.HSC_UPDATECHANNELX_ID);
				tmsok.sendDWord(nCID);
				tmsok.sendDWord(nSID);
				tmsok.sendDWord(nFlags);

				// Reply is a status word followed by a 512-byte block that is read and discarded
				// to keep the stream aligned; a status of 0 means success.
				short nDummy = 0;
				byte[] cstData = new byte[512];

				nDummy = tmsok.recvWord();
				tmsok.genRecv(cstData, cstData.length);

				if (nDummy == 0)
				{
					// update locals to keep client in sync with server

					int i, j;

					for (i = 0; i < QData.channels.size(); i++)
					{
						if (QData.channels.get(i).nID == nCID)
						{
							QData.channels.get(i).nFlags = nFlags;
							int nOldSIDX = QData.channels.get(i).nLID;
							// A new list position swaps places: if channel A moves from 3 to 7,
							// the channel that held 7 gets 3, so no two channels share a position.
							if (nOldSIDX != nSID)
							{
								for (j = 0; j < QData.channels.size(); j++)
								{
									if (QData.channels.get(j).nLID == nSID)
									{
										QData.channels.get(j).nLID = nOldSIDX;
										break;
									}
								}

								QData.channels.get(i).nLID = nSID;
							}

							break;
						}
					}

					return true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();

				return false;
			}
		}
		// Nonzero status or no connection gives false without touching the local list.
		return false;
	}

	/* Programs */

	public static synchronized boolean loadPrograms(long uFrom, long uTo)
	{
		Util.log(0, "Starting EPG download...");

		QChannel c;

		// Only channels with bLoad set are requested, and their program lists are cleared before
		// downloading, even if the connection then fails. An empty selection returns false without
		// connecting.
		String order = "";

		for (int i = 0; i < QData.channels.size(); i++)
		{
			c = QData.channels.get(i);
			if (c.bLoad)
			{
				c.programs.clear(); // load new programs

				if (order.length() > 0)
					order += ",";

				order += String.valueOf(c.nID);
			}
		}

		if (order.length() > 0)
		{
			// load programs in batch
			if (startTMConnection())
			{
				try
				{
					tmsok.loadProgramsBulk(order, uFrom, uTo);
				}
				catch (Exception e)
				{
					e.printStackTrace();

					return false;
				}

				return true;
			}
			return false;
		}
		else
			return false;
	}

	public static synchronized boolean loadPrograms(QChannel C, long uFrom, long uTo)
	{
		// Single-channel variant; the reply is parsed by QSocket.loadPrograms into the given
		// channel.
		if (startTMConnection())
		{
			try
			{
				tmsok.loadPrograms(C, uFrom, uTo);
			}
			catch (Exception e)
			{
				e.printStackTrace();

				return false;
			}

			return true;
		}
		return false;
	}

	/* Video */

	static void parseReaderList(String list_string, ArrayList<QServer> output) {
		Util.log(0, "[PLAYBACK] READER GROUP(" + list_string + ")");

		String server_strings[];

		// Output is cleared first, so a null list string leaves it empty.
		output.clear();

		if (list_string != null) {
			server_strings = list_string.split("\\;+");

			String ssplit[];
			for (int i = 0; i < server_strings.length; i++) {
				ssplit = server_strings[i].split("\\:+");
				try {
					int port = Integer.parseInt(ssplit[1]);
					QServer server = new QServer(ssplit[0], port);

					if (server.getIP() == 0 || server.getPort() == 0) {
						continue;
					}

					output.add(server);

					Util.log(0, "[PLAYBACK] Parsed reader #" + (i + 1) + ": " + server);
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	static void parseReaderGroup(String server_string, ArrayList<String> output) {
		String server_strings[];
		output.clear();

		if (server_string != null) {
			// Groups are split on runs of '|', so "a:1;b:2|c:3" gives the groups "a:1;b:2" and
			// "c:3", which are consumed in order later.
			server_strings = server_string.split("\\|+");

			for (int i = 0; i < server_strings.length; i++) {
				output.add(server_strings[i]);

				Util.log(0, "Parsed Group #" + (i + 1) + ": " + server_strings[i]);
			}
		}
	}

	/**
	 * A connection is required even when an override applies, because it is checked first. An
	 * override reader returns "ip:port", an override list is returned unchanged, and otherwise the
	 * server is asked with request code 514 and the content ID. A refusal or read error propagates
	 * as an exception.
	 */
	static synchronized String v4GetLiveReaders(long uContentID) throws Exception {
		String sIPPorts = "";
		if (!startTMConnection()) {
			Util.log(0, "V4 NEAR-LIVE PLAYBACK, DBMANAGER ERROR N3");
			throw new Exception();
		}

		if (generalOptions.overrideFM != null) {
			sIPPorts = generalOptions.overrideFM.getIPString() + ":" + generalOptions.overrideFM.getPort();
			Util.log(0, "V4 NEAR-LIVE PLAYBACK, FM OVERRIDE CID(" + uContentID + ") READER(" + sIPPorts
					+ ")");
			return sIPPorts;
		}
		if (generalOptions.overrideFMList != null) {
			sIPPorts = generalOptions.overrideFMList;
			Util.log(0, "V4 NEAR-LIVE PLAYBACK, FM OVERRIDE CID(" + uContentID + ") LIST(" + sIPPorts
					+ ")");
			return sIPPorts;
		}

		Util.log(0, "V4 NEAR-LIVE PLAYBACK, ASKING DBMANAGER CID(" + uContentID + ")");

		try {
			tmsok.sendDWord(514);
			tmsok.sendQWord(uContentID);

			if (!tmsok.recvBool()) {
				Util.log(0, "V4 NEAR-LIVE PLAYBACK, DBMANAGER REFUSED CID(" + uContentID + ")");
				throw new Exception();
			}

			try {
				sIPPorts = tmsok.recvString(false);
			}

			catch (Exception e) {
				e.printStackTrace();
				Util.log(0, "V4 NEAR-LIVE PLAYBACK, DBMANAGER ERROR N1");
				throw e;
			}
		}

		catch (Exception e) {
			e.printStackTrace();
			Util.log(0, "V4 NEAR-LIVE PLAYBACK, DBMANAGER ERROR N2");
			throw e;
		}

		return sIPPorts;
	}

	/**
	 * Same order as the live lookup, but the request carries the GOP as well and uses the V4
	 * timeshift opcode.
	 */
	static synchronized String v4GetTimeshiftReaders(long uContentID, long uGOP) throws Exception {
		String sIPPorts = "";
		if (!startTMConnection()) {
			Util.log(0, "V4 TIMED PLAYBACK, DBMANAGER ERROR N3");
			throw new Exception();
		}

		if (generalOptions.overrideFM != null) {
			sIPPorts = generalOptions.overrideFM.getIPString() + ":" + generalOptions.overrideFM.getPort();
			Util.log(0, "V4 NEAR-LIVE PLAYBACK, FM OVERRIDE CID(" + uContentID + ") READER(" + sIPPorts
					+ ")");
			return sIPPorts;
		}
		if (generalOptions.overrideFMList != null) {
			sIPPorts = generalOptions.overrideFMList;
			Util.log(0, "V4 NEAR-LIVE PLAYBACK, FM OVERRIDE CID(" + uContentID + ") LIST(" + sIPPorts
					+ ")");
			return sIPPorts;
		}

		String sPTS = Priletra.HSCToStrTimeR(uGOP);

		Util.log(0, "V4 TIMED PLAYBACK, ASKING DBMANAGER CID(" + uContentID + "), TIME(" + sPTS + ")");

		try {
			tmsok.sendDWord(QSocket.HSC_TSSTART_ID_V4);
			tmsok.sendQWord(uContentID);
			tmsok.sendQWord(uGOP);

			if (!tmsok.recvBool()) {
				Util.log(0, "V4 TIMED PLAYBACK, DBMANAGER REFUSED CID(" + uContentID + "), TIME(" + sPTS
						+ ")");
				throw new Exception();
			}

			try {
				sIPPorts = tmsok.recvString(false);
			}
			catch (Exception e) {
				e.printStackTrace();
				Util.log(0, "V4 TIMED PLAYBACK, DBMANAGER ERROR N1");
				throw e;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Util.log(0, "V4 TIMED PLAYBACK, DBMANAGER ERROR N2");
			throw e;
		}

		return sIPPorts;
	}

	/**
	 * Negative content IDs at or above -268435456 never contact the manager; they take the YouTube server
	 * from the OTT params.
	 */
	static synchronized boolean startReaderID(long uContentID, long uGOP, QReader r) {
		// A connection failure returns false, and an override reader is returned without asking
		// the server.
		boolean bResult = false;

		/* patch for youtube content */
		if (uContentID < 0 && uContentID >= -268435456L) {
			Util.log(0, "YOUTUBE SERVER PATCH: " + uContentID);

			// This path relies on the YouTube server loaded by getOTTParams. Ports are cast to
			// short, so ports above 32767 are stored as negative values.
			r.nIP = generalOptions.youTube.getIP();
			r.nPort = (short) generalOptions.youTube.getPort();

			return true;

		}

		if (startTMConnection()) {
			// reader overridden by options
			if (generalOptions.overrideFM != null) {
				r.nIP = generalOptions.overrideFM.getIP();
				r.nPort = (short) generalOptions.overrideFM.getPort();

				return true;
			}

			Util.log(0, "GOP PLAYBACK, ASKING DBMANAGER CID(" + uContentID + "), GOP(" + uGOP + ")");

			try {
				// Request is the opcode, mode 0, content ID and GOP; a true bool is followed by
				// the reader IP and port, and an IP of -1 counts as refusal.
				tmsok.sendDWord(QSocket.HSC_TSSTART_ID);
				tmsok.sendDWord(0);
				tmsok.sendQWord(uContentID);
				tmsok.sendQWord(uGOP);

				bResult = tmsok.recvBool();

				Util.log(0, "GOP PLAYBACK, ANSWER IS (" + (bResult ? "YES" : "NO") + ")");

				if (bResult) {
					r.nIP = tmsok.recvDWord();
					r.nPort = tmsok.recvWord();

					if (r.nIP == -1)
						bResult = false;
				}
			}
			catch (Exception e) {
				e.printStackTrace();

				return false;
			}
		}

		return bResult;
	}

	static synchronized boolean startReaderTime(long uContentID, long uPTS, QReader r) {
		boolean bFMGood;
		long uFMGOP = 0, uTMGOP = 0;
		int type = 2;

		Util.log(0, "TIMED PLAYBACK, IN");

		// A zero PTS starts from GOP 1 through the ID-based lookup.
		if (uPTS == 0) {
			r.nGOP = 1;
			return startReaderID(uContentID, r.nGOP, r);
		}

		if (startTMConnection()) {
			String sPTS = Priletra.HSCToStrTimeR(uPTS);

			// With an override reader the server is not asked; type stays 2, so precise seek is
			// skipped and the GOP becomes 0.
			if (generalOptions.overrideFM != null) {
				Util.log(0, "TIMED PLAYBACK, ASKING DBMANAGER CID(" + uContentID + "), TIME(" + sPTS
						+ "), GOP(" + r.nGOP + ") / OVERRIDE");

				bFMGood = true;
				uTMGOP = 0;
				r.nIP = generalOptions.overrideFM.getIP();
				r.nPort = (short) generalOptions.overrideFM.getPort();
			}
			else {
				Util.log(0, "TIMED PLAYBACK, ASKING DBMANAGER CID(" + uContentID + "), TIME(" + sPTS
						+ "), GOP(" + r.nGOP + ")");

				bFMGood = false;
				uTMGOP = 0;

				try {
					// Request uses mode 1 with the PTS; a positive answer carries the IP, port, a
					// type byte and the server's GOP.
					tmsok.sendDWord(QSocket.HSC_TSSTART_ID);
					tmsok.sendDWord(1);
					tmsok.sendQWord(uContentID);
					tmsok.sendQWord(uPTS);

					bFMGood = tmsok.recvBool();

					if (bFMGood) {
						r.nIP = tmsok.recvDWord();
						r.nPort = tmsok.recvWord();
						type = tmsok.recvByte();
						uTMGOP = tmsok.recvQWord();
					}

				} catch (Exception e) {
					Util.log(0, "TIMED PLAYBACK, DBMANAGER ERROR");
					e.printStackTrace();
					bFMGood = false;
				}
			}

			// precise seek: ask the reader itself for the GOP
			if (generalOptions.bPreciseSeek && bFMGood && type == 3 && QData.isChannel(uContentID)) {
				QSock2 s = new QSock2(r.nPort, r.nIP);
				if (!s.open()) {
					Util.log(0, "TIMED PLAYBACK, READER ERROR");
					return false;
				}

				try {
					s.sendQWord(0L);
					s.sendQWord(uContentID);
					s.sendQWord(uPTS);

					s.recvBool();

					uFMGOP = s.recvQWord();

					Util.log(0, "TIMED PLAYBACK, DBGOP(" + uTMGOP + ") / FMGOP(" + uFMGOP + ")");
					r.nGOP = uFMGOP;
				}
				catch (Exception e) {
					e.printStackTrace();

					Util.log(0, "TIMED PLAYBACK, READER CONNECTION FAILED");
					bFMGood = false;
				}
			}
			else {
				Util.log(0, "TIMED PLAYBACK, DBGOP(" + uTMGOP + "),DBIP(" + QServer.numToIp(r.nIP)
						+ "),DBPORT(" + r.nPort + ")");
				r.nGOP = uTMGOP;
			}

			// Success needs both a positive answer and an IP other than -1.
			if (r.nIP != -1 && bFMGood)
				return true;
			else
				return false;
		}
		else {
			// Without a connection the GOP is reset to 0 and the result is false.
			Util.log(0, "TIMED PLAYBACK, DBGOP(0),DBIP(" + QServer.numToIp(r.nIP) + "),DBPORT("
					+ r.nPort + ")");
			r.nGOP = 0;
			bFMGood = false;
		}

		if (r.nIP != -1 && bFMGood)
			return true;
		else
			return false;
	}

	static boolean getRandomReader(QReader r, long uContentID) {
		int nCount1 = r.aSrv.size();
		int nCount2 = r.aGroup.size();
		// The cached list is used only for the same content; a random index seeded by server time
		// picks the reader and is stored in nLastSrv for removeUsedReader.
		if (nCount1 > 0 && (uContentID == r.nContent)) {
			Random random = new Random();
			random.setSeed(Priletra.getServerTime());

			int ix = random.nextInt(nCount1);
			ArrayList<QServer> aRandom = r.aSrv;

			if (nCount1 > 0 && aRandom.get(ix) != null) {
				r.nIP = aRandom.get(ix).getIP();
				r.nPort = (short) aRandom.get(ix).getPort();
				r.nLastSrv = ix;
				Util.log(0, "V4 SELECTED RANDOM READER: CID(" + r.nContent + "), READER("
						+ aRandom.get(ix) + ")");

				return true;
			}
		}

		// If the list is empty or the content differs, the next group is parsed into the cache and
		// removed, then selection retries; recursion ends when the groups run out, with the cache
		// cleared and false returned.
		if (nCount2 > 0) {
			parseReaderList(r.aGroup.get(0), r.aSrv);
			r.aGroup.remove(0);

			return getRandomReader(r, uContentID);
		}

		Util.log(0, "V4 UNIFIED, NO MORE RANDOM READER");
		r.clearCache();
		return false;
	}

	/**
	 * Removes the reader last picked, at nLastSrv, which must still be a valid index, and sets
	 * bGetRand so the next getReaderUnified tries the remaining readers first. The cache is
	 * cleared once both the list and the groups are empty.
	 */
	public static boolean removeUsedReader(QReader r) {
		int nCount1 = r.aSrv.size();
		int nCount2 = r.aGroup.size();

		int ix = r.nLastSrv;
		ArrayList<QServer> aRandom = r.aSrv;
		if (nCount1 > 0) {
			Util.log(0, "V4 REMOVING USED READER: CID(" + r.nContent + "), READER(" + aRandom.get(ix)
					+ ")");

			r.aSrv.remove(ix);
			nCount1 = r.aSrv.size();
			r.bGetRand = true;

			if (nCount1 == 0 && nCount2 == 0) {
				r.clearCache();
			}
			return true;
		}

		Util.log(0, "V4 UNIFIED, NO MORE USED READER TO REMOVE");
		if (nCount2 == 0) {
			r.clearCache();
		}
		return false;
	}

	static boolean parseReaderUnified(QReader r, String ipPortString, long uContentID) {
		ArrayList<QServer> aRandom = new ArrayList<QServer>();

		// With groups, the first group is used now and the rest stay in r.aGroup for
		// getRandomReader; without '|', r.aGroup is left as it was.
		if (ipPortString.contains("|")) {
			parseReaderGroup(ipPortString, r.aGroup);
			parseReaderList(r.aGroup.get(0), aRandom);
			r.aGroup.remove(0);
		}
		else {
			parseReaderList(ipPortString, aRandom);
		}

		int nCount = aRandom.size();
		Random random = new Random();
		random.setSeed(Priletra.getServerTime());
		int nRand = nCount > 0 ? random.nextInt(nCount) : 0;

		// On success the reader, content, version 3, chosen index and list are stored together; an
		// empty list returns false and leaves those fields unchanged.
		if (nCount > 0 && aRandom.get(nRand).getIP() != 0 && aRandom.get(nRand).getPort() != 0) {
			r.nIP = aRandom.get(nRand).getIP();
			r.nPort = (short) aRandom.get(nRand).getPort();

			r.nContent = uContentID;
			r.nVersion = 3;
			r.nLastSrv = nRand;
			r.aSrv = aRandom;

			return true;
		}

		return false;
	}

	static boolean getLiveReaderUnified(QReader r, long uContentID, long uGOP, long uPTS) // assigns random reader by uContentID
	{
		String sPTS = Priletra.HSCToStrTimeR(uGOP);

		// GOP 0 with a positive PTS takes the near-live lookup, anything else the timeshift
		// lookup; in both paths a reader with nonzero IP and port is reused without asking the
		// server.
		if (uGOP == 0 && uPTS > 0) {
			if (r.nPort == 0 || r.nIP == 0) {
				try {
					if (parseReaderUnified(r, v4GetLiveReaders(uContentID), uContentID)) {
						Util.log(0, "V4 NEW NEAR-LIVE: PTS(" + uPTS + "), CID(" + uContentID + "), RANDOM READER("
								+ r.aSrv.get(r.nLastSrv) + ")");

						return true;
					}
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				Util.log(0, "V4 NEAR-LIVE OLD READER: VER(4), TIME(" + sPTS + "), CID("
						+ uContentID + ") READER(" + QServer.numToIp(r.nIP) + ":" + r.nPort + ")");

				return true;
			}
		}
		else {
			if (r.nPort == 0 || r.nIP == 0) {
				try {
					if (parseReaderUnified(r, v4GetTimeshiftReaders(uContentID, uGOP), uContentID)) {
						Util.log(0, "V4 NEW FAST TIMESHIFT, TIME(" + sPTS + "), CID(" + uContentID + "), RANDOM READER("
								+ r.aSrv.get(r.nLastSrv) + ")");
						return true;
					}
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				Util.log(0, "V4 FAST TIMESHIFT, OLD READER: VER(4), TIME(" + sPTS + "), CID("
						+ uContentID + ") READER(" + QServer.numToIp(r.nIP) + ":" + r.nPort + ")");
				return true;
			}
		}

		// Any failure clears the cached reader state.
		r.clearCache();
		Util.log(0, "V4 PLAYBACK, CAN NOT GET ANY READER: CID(" + uContentID + "), TIME(" + sPTS + "), PTS("
				+ uPTS + ")");
		return false;
	}

	static boolean getTimeReaderUnified(QReader r, long uContentID, long uGOP) {
		String sPTS = Priletra.HSCToStrTimeR(uGOP);

		try {
			// Unlike the live path, a new reader is always requested here.
			if (parseReaderUnified(r, v4GetTimeshiftReaders(uContentID, uGOP), uContentID)) {
				Util.log(0, "V4 NEW TIMESHIFT: TIME(" + sPTS + "), CID(" + uContentID + ") RANDOM READER("
						+ r.aSrv.get(r.nLastSrv) + ")");
				return true;
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		r.clearCache();

		// Fallback to the older lookup runs only when nCounter is 0 and old media is enabled; uGOP
		// is passed as the PTS, so a GOP of 0 becomes an ID lookup from GOP 1. The result is
		// accepted only with a nonzero GOP, IP and port, and is marked version 2.
		if (r.nCounter == 0 && generalOptions.nOldMedia > 0) {
			r.nGOP = 1;

			if (startReaderTime(uContentID, uGOP, r)) {
				if (r.nGOP != 0 && r.nIP != 0 && r.nPort != 0) {
					Util.log(0, "V2 TIMED PLAYBACK: TIME(" + sPTS + "), CID(" + uContentID + "), READER("
							+ QServer.numToIp(r.nIP) + ":" + r.nPort + ")");

					r.nVersion = 2;
					r.nLastSrv = 0;

					return true;
				}
				else
					r.clearCache();
			}
		}

		Util.log(0, "TIMED PLAYBACK, CAN NOT GET ANY READER: CID(" + uContentID + "), TIME(" + sPTS + ")");
		return false;
	}

	public static boolean getReaderUnified(QReader r, long uContentID, boolean bNearLive, long uGOP, long uPTS) {
		// Time and PTS are recorded before any lookup. A random cached reader is tried first when
		// bGetRand is set, then the near-live or timed path.
		r.nTime = uGOP;
		r.nPTS = uPTS;
		if (r.bGetRand) {
			Util.log(0, "V4 UNIFIED, RANDOM READER");
			if (getRandomReader(r, uContentID))
				return true;
		}

		if (bNearLive) {
			Util.log(0, "V4 UNIFIED, FAST PLAYBACK");
			if (getLiveReaderUnified(r, uContentID, uGOP, uPTS))
				return true;
		}
		else {
			Util.log(0, "V4 UNIFIED, TIMED PLAYBACK");
			if (getTimeReaderUnified(r, uContentID, uGOP))
				return true;
		}

		return false;
	}

	/* Tools */

	public static synchronized QBitmap loadImage(int nImageType, int nID)
	{
		QBitmap bmInvalid = null;

		if (startTMConnection())
		{
			try
			{
				tmsok.sendDWord(QSocket.HSC_GEN_LOAD_IMAGE);
				tmsok.sendDWord(nImageType);
				tmsok.sendDWord(nID);

				int nBMLen;

				nBMLen = tmsok.recvDWord();
				// A zero length means no image and returns null; a nonzero value is only tested,
				// and recvBitmap reads the bitmap itself.
				if (nBMLen != 0)
				{
					bmInvalid = tmsok.recvBitmap();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();

				return null;
			}
		}

		return bmInvalid;
	}

   /* VOD */

   public static synchronized int appendVODCats(int parent, int subtree, short category, int type, boolean userObject)
   {
      boolean bResult = false;
      // Returns -1 on no connection, refusal or error, otherwise the number of categories
      // received.
      int nCount = -1;

      if (startTMConnection())
      {
         try
         {
            tmsok.sendDWord(QSocket.HSC_VOD_TREE_APPEND);

            tmsok.sendDWord(parent);
            tmsok.sendDWord(subtree);
            tmsok.sendWord(category);
            tmsok.sendDWord(type);

            bResult = tmsok.recvDWord() != 0;

            if (!bResult)
               return -1;
         }

         catch (Exception e)
         {
            e.printStackTrace();
            return -1;
         }

         try
         {
            nCount = tmsok.recvDWord();

            for (int i = 0; i < nCount; i++)
            {
               // Category record layout, shared by the tree, query and personal loads: ID, parent,
               // name, description, type byte, flags, options, VOD ID and cover bitmap.
               QVODCat V = new QVODCat();

               V.nID = tmsok.recvDWord();
               V.nParentID = tmsok.recvDWord();

               V.sName = tmsok.recvString(false);
               V.sDesc = tmsok.recvString(false);

               V.nType = tmsok.recvByte();
               V.nFlags = tmsok.recvDWord();
               V.sOptions = tmsok.recvString(false);

               V.nVodID = tmsok.recvDWord();
               V.cover = tmsok.recvBitmap();

               // Entries are appended rather than replacing the list; with userObject, an incoming
               // category that matches the ID of the first cached entry removes that entry first.
               // Only index 0 is compared.
               if(userObject && QData.vodCats.size() > 0 && QData.vodCats.get(0).nID == V.nID)
               {
                  QData.vodCats.remove(0);
               }

               QData.vodCats.add(V);
            }
         }

         catch (Exception e)
         {
            e.printStackTrace();
            return -1;
         }
      }

      return nCount;
   }

	public static synchronized boolean loadVODCatsTree(int parent, int subtree, int type)
	{
		boolean bResult = false;

		if (startTMConnection())
		{
			try
			{
				tmsok.sendDWord(QSocket.HSC_VOD_TREE);

				tmsok.sendDWord(parent);
				tmsok.sendDWord(subtree);
				tmsok.sendDWord(type);

				bResult = tmsok.recvDWord() != 0;

				if (!bResult)
					return false;
			}

			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}

			try
			{
				int nCount;

				nCount = tmsok.recvDWord();

				// The list is cleared only after the count arrives, so a refusal keeps the old
				// categories, while a failure partway leaves a partial list.
				QData.vodCats.clear();

				for (int i = 0; i < nCount; i++)
				{
					QVODCat V = new QVODCat();

					V.nID = tmsok.recvDWord();
					V.nParentID = tmsok.recvDWord();

					V.sName = tmsok.recvString(false);
					V.sDesc = tmsok.recvString(false);

					V.nType = tmsok.recvByte();
					V.nFlags = tmsok.recvDWord();
					V.sOptions = tmsok.recvString(false);

					V.nVodID = tmsok.recvDWord();
					V.cover = tmsok.recvBitmap();

					QData.vodCats.add(V);
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();

				return false;
			}

			return true;
		}

		return false;
	}

	public static synchronized boolean queryVODCats(int parent, int type, int genre, int country, int language, String cast, String key)
	{
		boolean bResult = false;

		if (startTMConnection())
		{
			try
			{
				tmsok.sendDWord(QSocket.HSC_VOD_QUERY);

				tmsok.sendDWord(parent);

				tmsok.sendDWord(type);
				tmsok.sendDWord(genre);
				tmsok.sendDWord(country);
				tmsok.sendDWord(language);

				// Cast and key are sent as strings with the true flag, after the four numeric
				// filters.
				tmsok.sendString(cast,true);
				tmsok.sendString(key,true);

				bResult = tmsok.recvDWord() != 0;

				if (!bResult)
					return false;
			}

			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}

			try
			{
				int nCount;

				nCount = tmsok.recvDWord();

				QData.vodCats.clear();

				for (int i = 0; i < nCount; i++)
				{
					QVODCat V = new QVODCat();

					V.nID = tmsok.recvDWord();
					V.nParentID = tmsok.recvDWord();

					V.sName = tmsok.recvString(false);
					V.sDesc = tmsok.recvString(false);

					V.nType = tmsok.recvByte();
					V.nFlags = tmsok.recvDWord();
					V.sOptions = tmsok.recvString(false);

					V.nVodID = tmsok.recvDWord();
					V.cover = tmsok.recvBitmap();

					QData.vodCats.add(V);
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();

				return false;
			}

			return true;
		}

		return false;
	}

	@SuppressWarnings("null")
   public static synchronized boolean loadMyVODTree(int id, int parent, int flags)
	{
		boolean bResult = false;

		if (startTMConnection())
		{
			try
			{
				// Same reply layout and clearing rule as loadVODCatsTree, selected by ID, parent
				// and flags.
				tmsok.sendDWord(QSocket.HSC_VOD_MINE);

				tmsok.sendDWord(id);
				tmsok.sendDWord(parent);

				tmsok.sendDWord(flags);

				bResult = tmsok.recvDWord() != 0;

				if (!bResult)
					return false;
			}

			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}

			try
			{
				int nCount = tmsok.recvDWord();

				QData.vodCats.clear();

				for (int i = 0; i < nCount; i++)
				{
					QVODCat V = new QVODCat();

					V.nID = tmsok.recvDWord();
					V.nParentID = tmsok.recvDWord();

					V.sName = tmsok.recvString(false);
					V.sDesc = tmsok.recvString(false);

					V.nType = tmsok.recvByte();
					V.nFlags = tmsok.recvDWord();
					V.sOptions = tmsok.recvString(false);

					V.nVodID = tmsok.recvDWord();
					V.cover = tmsok.recvBitmap();

					QData.vodCats.add(V);
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();

				return false;
			}

			return true;
		}

		return false;
	}

	public static synchronized QVOD expandVODByID(int id)
	{
		QVOD Q = null;
		int nCount;

		if (startTMConnection())
		{
			try
			{
				tmsok.sendDWord(QSocket.HSC_VOD_EXPAND);
				tmsok.sendDWord(id);

				// A zero reply means no such VOD and returns null, as do a missing connection and
				// any read error.
				if (tmsok.recvDWord() == 0)
					return null;

				Q = new QVOD();

				Q.nID = id;

				Q.sName = tmsok.recvString(false);
				Q.sDesc = tmsok.recvString(false);

				Q.sCast = tmsok.recvString(false);

				Q.nLength = tmsok.recvDWord();

				Q.cover = tmsok.recvBitmap();

				Q.year = tmsok.recvDWord();

				Q.stars = tmsok.recvDWord();

				Q.sCountry = tmsok.recvString(false);
				Q.sGenre = tmsok.recvString(false);

				Q.icon = tmsok.recvBitmap();

				nCount = tmsok.recvDWord();

				Q.contents = new ArrayList<QContent>();

				// Each content record arrives in the field order below, after the count.
				for (int i = 0; i < nCount; i++)
				{
					QContent c =  new QContent();

					c.sName = tmsok.recvString(false);
					c.sLang = tmsok.recvString(false);
					c.nSourceID = tmsok.recvDWord();
					c.nSourceType = tmsok.recvByte();
					c.nID = tmsok.recvDWord();
					c.nLength = tmsok.recvDWord();
					c.nAudioFormat = tmsok.recvDWord();
					c.nVideoFormat = tmsok.recvDWord();
					c.nContentType = tmsok.recvDWord();
					c.nFrameRate = tmsok.recvDWord();

					Q.contents.add(c);
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();

				return null;
			}
		}
		return Q;
	}

	// Get options for new taxonomies

	public static synchronized boolean refreshVODOptions()
	{
		boolean bResult = false;

		if (startTMConnection())
		{
			try
			{
				tmsok.sendDWord(QSocket.HSC_GETVOD_OPTIONSX);

				// The three category arrays arrive in the order genres, countries, languages.
				tmsok.recvCategoryArray(QData.vodGenres);

				tmsok.recvCategoryArray(QData.vodCountries);

				tmsok.recvCategoryArray(QData.vodLanguages);

				bResult = true;
			}

			catch (Exception E)
			{
				E.printStackTrace();
			}
		}

		return bResult;
	}

   // Favorites

   public static synchronized boolean loadFavorites()
   {
      if (startTMConnection())
      {
         try
         {
            // The result comes straight from QSocket; exceptions become false.
            return tmsok.loadFavorites(QData.favorites);
         }

         catch (Exception e)
         {
            e.printStackTrace();
            return false;
         }
      }

      return false;
   }

   public static synchronized boolean storeFavorites()
   {
      if (startTMConnection())
      {
         try
         {
            return tmsok.storeFavorites(QData.favorites);
         }

         catch (Exception e)
         {
            e.printStackTrace();
            return false;
         }
      }

      return false;
   }

	// Adverts

	public static synchronized QAdvert[] loadAdverts(int nSiteID, int nScreenID)
	{
		if (startTMConnection())
		{
			int nCount;

			try
			{
				tmsok.sendDWord(QSocket.HSC_ADV_LOAD);

				tmsok.sendDWord(nSiteID);
				tmsok.sendDWord(nScreenID);

				nCount = tmsok.recvDWord();

				// A count of zero returns null, the same as a failure, not an empty array; a
				// negative count throws and also returns null.
				if(nCount == 0)
					return null;

				if (nCount < 0)
					throw new Exception("Invalid advert count: " + nCount);

				ArrayList<QAdvert> result = new ArrayList<QAdvert>();

				for (int i = 0; i < nCount; i++)
				{
					QAdvert advert = new QAdvert();

					advert.nID = tmsok.recvQWord();

					advert.nTime = tmsok.recvQWord();

					advert.nType = tmsok.recvByte();

					advert.nContentID = tmsok.recvDWord();
					advert.imgBitmap = tmsok.recvBitmap();

					advert.sText = tmsok.recvString(false);
					advert.nDuration = tmsok.recvDWord();
					advert.nFlags = tmsok.recvDWord();

					result.add(advert);
				}

				return result.toArray(new QAdvert[result.size()]);
			}
			catch (Exception e)
			{
				e.printStackTrace();

				return null;
			}
		}
		return null;
	}

	public static synchronized QContent loadContentByID(int nID)
	{
		if (startTMConnection())
		{
			try
			{
				int nResult;
				tmsok.sendDWord(QSocket.HSC_CONTENT_LOAD);
				tmsok.sendDWord(nID);

				nResult = tmsok.recvDWord();

				// The string is read before the result is checked, because the server sends it in
				// both cases; a result of -1 then returns null.
				tmsok.recvString(false); // dummy

				if (nResult == -1)
					return null;

				QContent C = new QContent();

				C.nID = tmsok.recvDWord();
				C.nVideoFormat = tmsok.recvDWord();
				C.nFrameRate = tmsok.recvDWord();
				C.nAudioFormat = tmsok.recvDWord();
				C.nLength = tmsok.recvDWord();

				return C;
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}


	/* Content Marks */


	public static synchronized boolean loadContentMarks()
	{
		if (startTMConnection())
		{
			int nCount;

			try
			{
				// Request code 1060 lists the marks; the list is cleared only after the count
				// arrives.
				tmsok.sendDWord(1060);

				nCount = tmsok.recvDWord();

				QData.contentMarks.clear();

				for (int i = 0; i < nCount; i++)
				{
					QContentMark M = new QContentMark();

					M.nID = tmsok.recvDWord();

					M.sName = tmsok.recvString(false);
					M.nContentID = tmsok.recvDWord();

					M.timeStart = tmsok.recvQWord();
					M.nType = tmsok.recvByte();
					M.nSourceID = tmsok.recvDWord();

					M.timeEnd = tmsok.recvQWord();
					M.timeRemind = tmsok.recvQWord();

					QData.contentMarks.add(M);
				}

				return true;
			}

			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		else
			return false;
	}

	public static synchronized boolean createContentMark(QContentMark M)
	{
		if (startTMConnection())
		{
			try
			{
				tmsok.sendDWord(QSocket.HSC_BM_CREATE);

				// The ID is zeroed before sending and replaced by the server's reply; a returned 0
				// means creation failed.
				M.nID = 0;
				tmsok.sendDWord(M.nID);

				tmsok.sendString(M.sName, false);
				tmsok.sendDWord(M.nContentID);

				tmsok.sendQWord(M.timeStart);
				tmsok.sendByte(M.nType);
				tmsok.sendDWord(M.nSourceID);

				tmsok.sendQWord(M.timeEnd);
				tmsok.sendQWord(M.timeRemind);

				M.nID = tmsok.recvDWord();

				return (M.nID != 0);
			}

			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		else
			return false;
	}

	public static synchronized boolean editContentMark(QContentMark M)
	{
		if (startTMConnection())
		{
			try
			{
				tmsok.sendDWord(QSocket.HSC_BM_UPDATE);
				tmsok.sendDWord(M.nID);

				tmsok.sendString(M.sName, false);
				tmsok.sendDWord(M.nContentID);

				tmsok.sendQWord(M.timeStart);
				tmsok.sendByte(M.nType);
				tmsok.sendDWord(M.nSourceID);

				tmsok.sendQWord(M.timeEnd);
				tmsok.sendQWord(M.timeRemind);

				// Success is the server's bool reply.
				return tmsok.recvBool();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		else
			return false;
	}

	public static synchronized boolean deleteContentMark(int  nID)
	{
		if (startTMConnection())
		{
			try
			{
				tmsok.sendDWord(QSocket.HSC_BM_DELETE);
				tmsok.sendDWord(nID);

				// A nonzero reply DWord means the mark was deleted.
				return (tmsok.recvDWord() != 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		else
			return false;
	}

	// profile params

	public static synchronized boolean loadProfileParams(QProfile profile)
	{
		if (startTMConnection())
		{
			try
			{
				tmsok.sendDWord(QSocket.HSC_GETPROFILEPARAMS_ID);
				String params = "";

				// The received string is parsed into the profile's params object.
				params = tmsok.recvString(true);

				profile.params.parseString(params);
				return true;

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return false;
	}

	public static synchronized boolean storeProfileParams(QProfile profile)
	{
		if (startTMConnection())
		{
			try
			{
				String params = "";

				params = profile.params.composeString();

				// No reply is read, so true only means the params were written to the socket.
				tmsok.sendDWord(QSocket.HSC_SETPROFILEPARAMS_ID);
				tmsok.sendString(params, true);
				return true;

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return false;
	}

	// system settings

	public static synchronized boolean saveSystemSettings()
	{
		if (startTMConnection())
		{
			try
			{
				String settings = "";

				settings = QData.systemSettings.composeString();

				tmsok.sendDWord(QSocket.HSC_UPDATESETTINGS_ID);
				tmsok.sendString(settings, true);

				short status = 0;
				byte[] cstData = new byte[512];

				// Reply is a status word and a 512-byte block read and discarded, as in
				// updateChannel; a status of 0 means saved.
				status = tmsok.recvWord();
				tmsok.genRecv(cstData, cstData.length);
				return (status == 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return false;
	}


	public static void sleep(int seconds)
	{
		try
		{
			// The argument is in seconds; an interrupt ends the wait early, is only printed, and
			// the method returns normally.
			Thread.sleep(seconds * 1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
