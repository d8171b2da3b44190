/*
 * Stores data's hash in the view tag and runs action only when that hash changes; null data hashes
 * as 0.
 */
package com.prilebex.base.utils

import android.view.View

inline fun <V : View, D> V.actionIfChanged(
    data: D,
    crossinline action: V.(D) -> Unit,
) {
    val dataHash = data?.hashCode() ?: 0
    if (tag != dataHash) {
        tag = dataHash
        action(this, data)
    }
}
