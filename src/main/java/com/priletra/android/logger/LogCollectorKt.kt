/*
 * Declares a top-level constant that Java reaches through the class LogCollectorKt.
 */
@file:JvmName("LogCollectorKt")

package com.priletra.android.logger

const val MAX_RECOVERY_BUFFER = 1000000
