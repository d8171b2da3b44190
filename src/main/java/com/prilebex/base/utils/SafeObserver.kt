/*
 * LiveData observer that passes non-null values to the callback and ignores null ones.
 */
package com.prilebex.base.utils

import androidx.lifecycle.Observer

class SafeObserver<T>(
    private val onNewValue: (T) -> Unit,
) : Observer<T> {

    override fun onChanged(value: T?) {
        value?.let { onNewValue(it) }
    }
}
