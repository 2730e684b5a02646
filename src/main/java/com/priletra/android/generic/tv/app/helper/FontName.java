/*
 * Lists the typefaces that Helper.setFont can apply to a TextView.
 */
package com.priletra.android.generic.tv.app.helper;

public enum FontName {
    NBAKADEMIEGEO_BOLD, NBAKADEMIEGEO_MEDIUM, NBAKADEMIEGEO_REGULAR, ONLY_BOLD
}
