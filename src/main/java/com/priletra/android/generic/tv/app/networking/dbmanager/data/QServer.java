/*
 * Socket address made from a host string or a packed int, with packed-to-dotted IPv4 conversion
 * and a 40-byte encoding.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager.data;

import com.priletra.android.generic.tv.app.networking.dbmanager.QSock2;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class QServer extends InetSocketAddress
{
	public QServer(int addr, int port)
	{
		super(numToIp(addr), port);
	}
	public QServer(String addr, int port)
	{
		super(addr, port);
	}

	public int getIP()
	{
		return ipToNum(getIPString());
	}

	public String getIPString()
	{
		return getHostString();
	}

	public static int ipToNum(String ipString)
	{
		int addr = 0;
		try
		{
			String[] arr = ipString.split("\\.");
			for( int i = 3; i >= 0; i-- )
			{
				long val = Integer.parseInt(arr[i]);
				addr |= val << i*8;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return addr;
	}

	/**
	 * Reverses ipToNum, low byte first; masking keeps the top byte non-negative.
	 */
	public static String numToIp(int ip)
	{
		return( ((ip ) & 0x000000ff) + "." +
				((ip >> 8) & 0x000000ff) + "." +
				((ip >> 16) & 0x000000ff) + "." +
				((ip >> 24) & 0x000000ff) );
	}

	public static byte[] getCStructBytes( QServer srv )
	{
		// A null srv gives 40 zero bytes; otherwise the IP text is cut or zero-padded to 32 bytes,
		// then the packed IP and port follow.
		ByteBuffer buff = ByteBuffer.allocate(40);
		if( srv != null )
		{
			buff.put(Arrays.copyOf(srv.getIPString().getBytes(), 32));
			buff.put(QSock2.getDWordBytes(srv.getIP()));
			buff.put(QSock2.getWordBytes((short) srv.getPort()));
		}
		return buff.array();
	}
}
