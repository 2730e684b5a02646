/*
 * Checked exception with no message or state, so catching code relies on its type alone.
 */
package com.priletra.android.tools.exceptions;

public class IPTVException extends Exception {

}
