/*
 * Carries a message's numeric ID and its text, with the ID defaulting to zero.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager.data;

public class QMsgInfo						// message from procset
{
	public int id = 0;
	public String data = "";
}
