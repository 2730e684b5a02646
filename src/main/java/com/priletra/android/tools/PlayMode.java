/*
 * Lists nine mode constants, NONE through WAITING, with no fields or methods.
 */
package com.priletra.android.tools;

public enum PlayMode {
    NONE, STOP, NORMAL, PAUSE, FORWARD, BACKWARD, SLOW, LIVE, WAITING
}
