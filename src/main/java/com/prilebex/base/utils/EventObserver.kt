/*
 * Forwards a VmEvent's value only on its first read; null events and already-read events are
 * skipped.
 */
package com.prilebex.base.utils

import androidx.lifecycle.Observer

class EventObserver<T>(
    private val onEventChanged: (T) -> Unit,
) : Observer<VmEvent<T>> {

    override fun onChanged(event: VmEvent<T>?) {
        event?.eventValue?.let { value -> onEventChanged(value) }
    }
}
