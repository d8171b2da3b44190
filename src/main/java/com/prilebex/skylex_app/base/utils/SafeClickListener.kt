/*
 * Wraps a click callback so that taps within the interval of the last accepted tap are dropped.
 * The interval is 400 ms by default and is measured on the elapsed-realtime clock.
 */
package com.prilebex.skylex_app.base.utils

import android.os.SystemClock
import android.view.View

class SafeClickListener(
    private val defaultInterval: Long = 400,
    private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {

    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        // Only accepted taps update this time, so dropped taps don't extend the window.
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}
