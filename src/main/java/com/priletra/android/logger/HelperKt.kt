/*
 * Shared string constants that Java code reaches through the class HelperKt.
 */
@file:JvmName("HelperKt")

package com.priletra.android.logger

const val POST = "POST"
const val UTF8 = "utf-8"
const val EMPTY_STRING = ""
const val NEW_LINE = "\n"
const val DELIMITER = " | "
