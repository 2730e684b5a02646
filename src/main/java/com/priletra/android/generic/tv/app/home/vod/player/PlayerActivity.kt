package com.priletra.android.generic.tv.app.home.vod.player

/**
 * With these values the info delay is more than four times the rewind delay.
 */
private val INFO_HIDER_INTERVAL = 5000L

private val REWIND_HIDER_INTERVAL = 1100L
