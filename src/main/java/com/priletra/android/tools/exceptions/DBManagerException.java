/*
 * Checked exception with no message or fields, so callers can tell it apart only by its type.
 */
package com.priletra.android.tools.exceptions;

public class DBManagerException extends Exception {

}
