@file:JvmName("SafeClickListenerKt")

package com.prilebex.skylex_app.base.utils

import android.view.View

/**
 * Replaces any existing click listener and uses the default 400 ms interval.
 */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}
