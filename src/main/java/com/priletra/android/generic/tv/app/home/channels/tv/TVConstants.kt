/*
 * Tuning values for the TV player screen: intervals and durations as Long, and view translation
 * offsets as Float. JvmName exposes them to Java as static members of TVKt.
 */
@file:JvmName("TVKt")

package com.priletra.android.generic.tv.app.home.channels.tv

import java.util.concurrent.TimeUnit

internal const val INFO_HIDER_INTERVAL = 4000L
internal const val MAX_REWIND_SPEED = 32

internal const val REWIND_ICON_TRANS_X = -20F
internal const val REWIND_ICON_TRANS_X_FORWARD = 20F
internal const val REWIND_ICON_TRANS_Y = -15F
internal const val REWIND_ANIM_DURATION = 150L
internal const val DATA_FRAGMENT_HEIGHT = 432F
internal const val REWIND_SHOW_INTERVAL: Long = 700
/**
 * This is a val rather than a const because it is computed by a call: 3 seconds, which is 3000 ms.
 */
internal val CHAN_PACK_INFO_HIDE_INTERVAL = TimeUnit.SECONDS.toMillis(3)
