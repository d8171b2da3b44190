/*
 * Holds either a value or nothing; None fits any StateValue type through covariance.
 */
package com.prilebex.skylex_app.base.properties

sealed class StateValue<out T> {

    inline fun actionIfHasValue(action: (value: T) -> Unit) {
        if (this is Some) {
            action(this.value)
        }
    }

    data class Some<T>(val value: T) : StateValue<T>()
    object None : StateValue<Nothing>()
}
