package com.priletra.android.generic.tv.app.home

/**
 * Open and closed menu widths, as Float, unlike the Long interval below.
 */
const val MENU_WIDTH_OPEN = 220f
const val MENU_WIDTH_CLOSE = 30f
const val MENU_CONTENT_CHANGE_INTERVAL = 400L
