/*
 * Outcome codes for a server response, from parse failure to UI list updates.
 */
package com.priletra.android.generic.tv.app.networking.http;

public enum ServerResponseStatus
{
	JSON_PARSING_PROBLEM,
	EMPTY_DATA,
	CLEAR_ADAPTER_FOR_FRESH_DATA,
	SHOW_ERROR_MESSAGE,
	ADD_ALL_DATA_TO_UI_LIST,
	ADD_ITEM_TO_UI_LIST,
	ADD_CHILD_DATA
}
