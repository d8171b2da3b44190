package com.prilebex.i_calls

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (where the Twilio stand-ins answer) until [condition] holds, for at most 5 s. */
fun runMainUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
