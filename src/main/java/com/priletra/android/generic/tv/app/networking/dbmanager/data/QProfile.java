/*
 * One user profile: avatar, name, optional password lock, message, result and key-value service
 * parameters.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager.data;

public class QProfile
{
	public int id = 0;
	public QBitmap avatar;
	public String name = "";
	public boolean isSecure = false;
	public String password = "";
	public String message = "";
	public QParams params = new QParams();			// service parameters
	public int result;
}
