/*
 * Checked exception for audio that cannot be handled, carrying either a fixed default message or a
 * caller-supplied one.
 */
package com.priletra.android.client.lib;

class UnsupportedAudioException extends Exception {
    static final String message = "Unfortunately current audio is not supported";

    public UnsupportedAudioException() {
        super(message);
    }

    public UnsupportedAudioException(String s) {
        super(s);
    }
}
