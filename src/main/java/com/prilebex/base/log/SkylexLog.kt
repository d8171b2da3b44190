/*
 * Writes debug-level messages to Android's log, falling back to a fixed default tag.
 */
package com.prilebex.base.log

import android.util.Log

@Suppress("unused")
object SkylexLog {

    private const val DEFAULT_TAG = "MIINE"

    fun log(log: String) {
        log(log, DEFAULT_TAG)
    }

    fun log(log: String, tag: String) {
        Log.d(tag, log)
    }

}
