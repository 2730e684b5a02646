/*
 * Scroll targets: the first item, the last one, or the selected one.
 */
package com.priletra.android.tools;

public enum ScrollPosition
{
    FIRST,
    LAST,
    SELECTED
}
