package com.prilebex.base.utils

fun <T> differable(initial: T): Differable<T> = Differable(initial)

/**
 * Sets the value and makes it unconsumed even when it equals the current one.
 */
fun <T> Differable<T>.forceSet(value: T) {
    this.value = value
    isConsumed = false
}

/**
 * Runs the action once for each value that is not consumed yet.
 */
fun <T> Differable<T>.takeIfDifferent(action: (T) -> Unit) {
    if (!isConsumed) {
        isConsumed = true
        action(value)
    }
}
