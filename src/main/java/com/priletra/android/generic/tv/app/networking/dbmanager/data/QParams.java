/*
 * String map whose text form is pipe-separated key=value items, read by parseString and written by
 * composeString.
 */
package com.priletra.android.generic.tv.app.networking.dbmanager.data;

import java.util.HashMap;

public class QParams extends HashMap<String, String>
{
	public String getString( String key )
	{
		return get( key );
	}
	/**
	 * A missing or non-integer value prints a stack trace and gives 0.
	 */
	public int getInt( String key )
	{
		try
		{
			return Integer.parseInt( get( key ) );
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	public String setString( String key, String value )
	{
		return put( key, value );
	}
	public String setInt( String key, int value )
	{
		return put( key, String.valueOf( value ) );
	}

	/**
	 * Clears the map first; "a=1||b" gives a="1" and b=null, while "a=b=c" is dropped.
	 */
	public void parseString( String s )
	{
		clear();

		String[] items = s.split( "\\|+" );
		for( String item : items )
		{
			String[] pair = item.split( "=" );
			if( pair.length == 2 )
				put( pair[0].trim(), pair[1].trim() );
			else if( pair.length == 1 )
				put( pair[0].trim(), null );
		}
	}

	/**
	 * Key order follows HashMap iteration, and null values are written as the text null.
	 */
	public String composeString()
	{
		StringBuilder sb = new StringBuilder();
		for( String key : keySet() )
		{
			if( sb.length() > 0 )
				sb.append( "|" );
			sb.append( key + "=" + get( key ) );
		}
		return sb.toString();
	}
}
