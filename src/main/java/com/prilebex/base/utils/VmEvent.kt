package com.prilebex.base.utils

import java.util.concurrent.atomic.AtomicBoolean

class VmEvent<out T>(private val value: T) {

    private val isEventConsumedOnce = AtomicBoolean(false)

    /**
     * compareAndSet lets exactly one reader, on any thread, get the value. Every later read
     * returns null.
     */
    val eventValue: T? get() = if (isEventConsumedOnce.compareAndSet(false, true)) value else null

    // Getting a value not from an observable will not trigger an event that the value has already been read
    fun peekEventValue() = value
}
