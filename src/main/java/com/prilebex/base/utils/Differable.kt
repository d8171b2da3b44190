/*
 * Wraps a value; setting an unequal one resets isConsumed to false, and equal assignments change
 * nothing.
 */
package com.prilebex.base.utils

class Differable<T>(initial: T) {

    var value = initial
        set(value) {
            if (value != field) {
                field = value
                isConsumed = false
            }
        }

    var isConsumed = false
}
