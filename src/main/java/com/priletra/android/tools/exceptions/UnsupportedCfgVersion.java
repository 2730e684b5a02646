/*
 * Checked exception for an old cfg file, whose message names the minimum supported version.
 */
package com.priletra.android.tools.exceptions;

public class UnsupportedCfgVersion extends Exception {

    public static final String MESSAGE = "unsupported or old version of cfg file! cfg file version should be at least [";

    public UnsupportedCfgVersion() {
        // The 2 is concatenated as text, so the message ends "at least [2]".
        super(MESSAGE + 2 + "]");
    }
}
