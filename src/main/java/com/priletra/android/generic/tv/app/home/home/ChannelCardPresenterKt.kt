/*
 * Sizing for the shared logo thread pool and delay before loading focused-card EPG.
 */
@file:JvmName("ChannelCardPresenterKt")

package com.priletra.android.generic.tv.app.home.home

import java.util.concurrent.TimeUnit

const val initialPoolSize = 1
const val maxPoolSize = 2
const val KEEP_ALIVE_TIME = 1
val KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS
const val EpgLoadInterval = 600L
