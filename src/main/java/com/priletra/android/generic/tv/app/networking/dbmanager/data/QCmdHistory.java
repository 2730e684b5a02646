/*
 * Records one command with its profile, time span, outcome and content ID, and packs these fields
 * in declaration order into a byte array.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager.data;

import com.priletra.android.generic.tv.app.networking.dbmanager.QSock2;

import java.nio.ByteBuffer;

public class QCmdHistory							// command histiry for analytics
{
	public int nSTBID;
	public int nProfileID;
	public long nStartTime;
	public long nEndTime;
	public byte nCommand;							// Command
	public byte nSuccess;							// 0 - in progress, 1 - Success, 2 - Failed
	public int nContent;							// Content ID (should not be zero)

	public byte[] getBytes()
	{
		// allocate zero-fills all 32 bytes and array() returns the whole buffer, so any unwritten
		// tail stays zero; puts beyond 32 bytes would throw BufferOverflowException.
		ByteBuffer buff = ByteBuffer.allocate(32);

		buff.put( QSock2.getDWordBytes(nSTBID));
		buff.put( QSock2.getDWordBytes(nProfileID));
		buff.put( QSock2.getQWordBytes(nStartTime));
		buff.put( QSock2.getQWordBytes(nEndTime));
		buff.put( nCommand );
		buff.put( nSuccess );
		buff.put( QSock2.getDWordBytes(nContent));

		return buff.array();
	}
}
