/*
 * Holds playback and receive counters and packs them, in declaration order, into a byte array.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager.data;

import com.priletra.android.generic.tv.app.networking.dbmanager.QSock2;

import java.nio.ByteBuffer;

public class QSTBStats				// stb stats for analytics
{
	public int nBytesReceived;		// bytes received
	public int nBytesPlayed;		// bytes played
	public byte nUnderflow;
	public byte nNoLive;
	public int nReceiveError;		// receive error
	public int nBadData;			// bad data
	public short nDamagedGop;
	public short nRecoveryFail;
	public short nRecoveries;
	public short nPartsRecovered;

	public byte[] getBytes()
	{
		// The 28 bytes start zeroed and array() returns all of them, so any unwritten tail stays
		// zero; the total written must fit in 28 bytes or put throws BufferOverflowException.
		ByteBuffer buff = ByteBuffer.allocate(28);

		buff.put( QSock2.getDWordBytes(nBytesReceived));
		buff.put( QSock2.getDWordBytes(nBytesPlayed));
		buff.put( nUnderflow );
		buff.put( nNoLive );
		buff.put( QSock2.getDWordBytes(nReceiveError));
		buff.put( QSock2.getDWordBytes(nBadData));

		buff.put( QSock2.getWordBytes(nDamagedGop));
		buff.put( QSock2.getWordBytes(nRecoveryFail));
		buff.put( QSock2.getWordBytes(nRecoveries));
		buff.put( QSock2.getWordBytes(nPartsRecovered));

		return buff.array();
	}

}
