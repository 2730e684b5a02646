/*
 * Holds the distance in dp that the login form shifts up when the keyboard shows.
 */
@file:JvmName("AuthorisationKt")

package com.priletra.android.generic.tv.app.authorisation

const val SOFTWARE_KEYBOARD_TRANSLATION = 130f // DP
