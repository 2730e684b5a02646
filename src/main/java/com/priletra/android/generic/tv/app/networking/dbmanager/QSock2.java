/*
 * Wraps a TCP socket with a little-endian binary protocol: fixed-width integers, booleans as
 * 2-byte words, floats as text, and strings as a 2-byte unsigned length followed by UTF-8 bytes.
 * Callers build the object with an address, may call setTimed/setTimeOut, and then open() it.
 * After that they exchange typed values in exactly the order the peer expects, because nothing on
 * the wire describes itself. Every typed send and receive goes through genSend/genRecv, and both
 * close the socket and rethrow on any error. The static helpers do the byte conversions and can
 * also be used on their own.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager;

import com.priletra.android.generic.tv.app.networking.dbmanager.data.QServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

public class QSock2
{
	QServer addr = null;
	Socket sok = null;
	
	/**
	 * When false, open() passes a timeout of 0 to Socket.connect, which waits without limit.
	 * nTimeout is in milliseconds and only applies to connecting, not to reads.
	 */
	boolean isTimed = false;
	int nTimeout = 60 * 1000;

	public QSock2(int port, int nIP)
	{
		String ip = QServer.numToIp(nIP);
		addr = new QServer(ip, port);
		// The socket is created unconnected; open() connects it. A java.net.Socket cannot be
		// reconnected once closed, so a closed QSock2 cannot be reopened.
		sok = new Socket();
	}

	public QSock2(int port, String ip)
	{
		addr = new QServer(ip, port);
		sok = new Socket();
	}

	public QSock2(QServer sa)
	{
		addr = sa;
		sok = new Socket();
	}

	public void setTimeOut(int to)
	{
		nTimeout = to;
	}

	public void setTimed(boolean isIt)
	{
		isTimed = isIt;
	}

	public boolean isOpen()
	{
		return sok != null && sok.isConnected() && !sok.isClosed(); 
	}

	public boolean isSamePort(int port)
	{
		return addr.getPort() == port;
	}

	/**
	 * Returns false only if closing throws an IOException.
	 */
	public boolean close()
	{
		try {
			sok.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean open()
	{
		if (addr == null)
			return false;

		try {
			sok.connect(addr, (isTimed) ? nTimeout : 0);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void sendByte(byte val) throws Exception
	{
		byte[] arr = new byte[] { val };
		genSend(arr, 1);
	}

	public void sendWord(short val) throws Exception
	{
		byte[] arr = getWordBytes(val);
		genSend(arr, arr.length);
	}

	public void sendDWord(int val) throws Exception
	{
		byte[] arr = getDWordBytes(val);
		genSend(arr, arr.length);
	}

	public void sendQWord(long val) throws Exception
	{
		byte[] arr = getQWordBytes(val);
		genSend(arr, arr.length);
	}

	public void sendBool(boolean val) throws Exception
	{
		// Sends 1 or 0 as a 16-bit word; recvBool treats any nonzero word as true.
		sendWord((short) ((val) ? 1 : 0));
	}

	public void sendFloat(float val) throws Exception
	{
		// Floats travel as decimal text with a terminating zero byte, e.g. 1.5f becomes "1.5" plus
		// NUL, with a length prefix of 4.
		String str = String.valueOf(val);
		sendString(str, true);
	}

	public void sendString(String val, boolean zeroCode) throws Exception
	{
		byte[] arr = val.getBytes("UTF-8");

		// With zeroCode set, a 0 byte is appended and counted in the length.
		if (zeroCode)
			arr = Arrays.copyOf(arr, arr.length + 1);

		// The length is cut to 16 bits, and only that many bytes are sent. A 70000-byte payload
		// gives 70000 & 0xffff = 4464. An empty string without zeroCode sends just a zero word.
		int len = arr.length & 0xffff;
		sendWord((short) len);
		if (len > 0)
			genSend(arr, len);
	}

	public byte recvByte() throws Exception
	{
		byte[] arr = new byte[1];
		genRecv(arr, 1);
		return arr[0];
	}

	public short recvWord() throws Exception
	{
		byte[] arr = new byte[2];
		genRecv(arr, 2);
		return parseWordBytes(arr);
	}

	public int recvDWord() throws Exception
	{
		byte[] arr = new byte[4];
		genRecv(arr, 4);
		return parseDWordBytes(arr);
	}

	public long recvQWord() throws Exception
	{
		byte[] arr = new byte[8];
		genRecv(arr, 8);
		return parseQWordBytes(arr);
	}

	public boolean recvBool() throws Exception
	{
		short shortVal = recvWord();
		return shortVal != 0;
	}

	public float recvFloat() throws Exception
	{
		String strVal = recvString(true);
		float floatVal = Float.parseFloat(strVal);
		return floatVal;
	}

	public String recvString(boolean zeroCode) throws Exception
	{
		// Masking makes the length unsigned (0..65535). Without it, lengths above 32767 would be
		// negative and the array allocation would throw.
		int len = recvWord() & 0xffff;
		byte[] arr = new byte[len];
		genRecv(arr, len);
		// Drops the final byte as the terminator without checking that it is zero; a zero length
		// is left untouched.
		if (zeroCode && len > 0)
		{
			len--;
			arr = Arrays.copyOf(arr, len);
		}
		return new String(arr, "UTF-8");
	}

	/**
	 * Loops because InputStream.read may return fewer bytes than asked for, reading at most 32 KiB
	 * per call. End of stream (-1) turns into a SocketException.
	 */
	public void genRecv(byte[] data, int size) throws Exception
	{
		if (size > 0)
		{
			try {
				InputStream is = sok.getInputStream();
				int curPos = 0;
				while (curPos < size)
				{
					int dataSize = 32 * 1024;
					if (size - curPos < dataSize)
						dataSize = size - curPos;
	
					int received = is.read(data, curPos, dataSize);
					if (received <= 0)
						throw new SocketException("Socket is closed");
					curPos += received;
				}
			} catch (Exception e) {
				// Closing before rethrowing lets callers detect the failure through isOpen(). Any
				// bytes already read into data stay there.
				sok.close();
				throw e;
			}
		}
	}
	
	public void genSend(byte[] data, int size) throws Exception
	{
		if (size > 0)
		{
			try {
				OutputStream os = sok.getOutputStream();
				int curPos = 0;
				while (curPos < size)
				{
					int dataSize = 32 * 1024;
					if (size - curPos < dataSize)
						dataSize = size - curPos;
	
					// OutputStream.write blocks until the whole chunk is written, so curPos can
					// advance by dataSize. One flush at the end pushes everything out.
					os.write(data, curPos, dataSize);
					curPos += dataSize;
				}
				os.flush();
			} catch (Exception e) {
				sok.close();
				throw e;
			}
		}
	}
	
	// *******************************************************************************************************************
	// Helper functions
	// *******************************************************************************************************************

	public static byte[] getWordBytes(short val)
	{
		byte[] arr = new byte[2];
		
		// Little-endian, low byte first: 0x1234 gives {0x34, 0x12}.
		arr[0] = (byte) val;
		arr[1] = (byte) (val >> 8);
		
		return arr;
	}

	public static byte[] getBoolBytes(boolean val)
	{
		short sval = (short) ((val) ? 1 : 0);
		byte[] arr = getWordBytes(sval);
		return arr;
	}

	public static byte[] getDWordBytes(int val)
	{
		byte[] arr = new byte[4];
		
		arr[0] = (byte) val;
		arr[1] = (byte) (val >> 8);
		arr[2] = (byte) (val >> 16);
		arr[3] = (byte) (val >> 24);
		
		return arr;
	}

	public static byte[] getQWordBytes(long val)
	{
		byte[] arr = new byte[8];
		
		arr[0] = (byte) val;
		arr[1] = (byte) (val >> 8);
		arr[2] = (byte) (val >> 16);
		arr[3] = (byte) (val >> 24);
		arr[4] = (byte) (val >> 32);
		arr[5] = (byte) (val >> 40);
		arr[6] = (byte) (val >> 48);
		arr[7] = (byte) (val >> 56);
		
		return arr;
	}
	
	/**
	 * Needs at least 2 bytes. The & 0xff masks stop sign extension; the compound += then narrows
	 * to short, so {0xFF, 0xFF} gives 65535, which becomes -1.
	 */
	public static short parseWordBytes(byte[] arr)
	{
		short sval = 0;
		sval += (arr[1] & 0xff) << 8;
		sval += (arr[0] & 0xff);
		return sval;
	}

	public static boolean parseBoolBytes(byte[] arr)
	{
		short sval = parseWordBytes(arr);
		return sval != 0;
	}

	public static int parseDWordBytes(byte[] arr)
	{
		int nval = 0;
		// Builds the value from the most significant byte (index 3) down to index 0, shifting left
		// after each step. The array must hold at least 4 bytes, or 8 in the QWord version.
		nval += (arr[3] & 0xff); nval <<= 8;
		nval += (arr[2] & 0xff); nval <<= 8;
		nval += (arr[1] & 0xff); nval <<= 8;
		nval += (arr[0] & 0xff);
		
		return nval;
	}
	
	public static long parseQWordBytes(byte[] arr)
	{
		long nval = 0;
		nval += (arr[7] & 0xff); nval <<= 8;
		nval += (arr[6] & 0xff); nval <<= 8;
		nval += (arr[5] & 0xff); nval <<= 8;
		nval += (arr[4] & 0xff); nval <<= 8;
		nval += (arr[3] & 0xff); nval <<= 8;
		nval += (arr[2] & 0xff); nval <<= 8;
		nval += (arr[1] & 0xff); nval <<= 8;
		nval += (arr[0] & 0xff);
		
		return nval;
	}
}
