/*
 * Checked exception that hands the caller's message straight to Exception and adds nothing else.
 */
package com.priletra.android.tools.exceptions;

public class JsonLoadInterruption extends Exception {

    public JsonLoadInterruption(String message) {
        super(message);
    }
}
