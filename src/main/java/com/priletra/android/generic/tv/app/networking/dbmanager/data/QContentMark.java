/*
 * Marks content by source, type and IDs, with start, end and reminder times.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager.data;

public class QContentMark
{
	public int nID;
	public int nSourceID;
	public byte nType;
	public String sContentID;
	public int nContentID;
	public String sName;
	public long timeStart;
	public long timeEnd;
	public long timeRemind;

}
