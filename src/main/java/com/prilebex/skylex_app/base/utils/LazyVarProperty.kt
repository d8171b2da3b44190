/*
 * Provides a delegated property that builds its value on first read, as lazy does, but can also be
 * assigned. Reads check a volatile marker and take the lock only while the value is still unset.
 */
package com.prilebex.skylex_app.base.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LazyVarProperty<T>(
    val initializer: () -> T
) : ReadWriteProperty<Any?, T> {
    private object UNINITIALIZED_VALUE
    @Volatile
    private var prop: Any? = UNINITIALIZED_VALUE

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return if (prop === UNINITIALIZED_VALUE) {
            synchronized(this) {
                // Checked again inside the lock so that two threads racing on the first read don't
                // both run the initializer.
                if (prop === UNINITIALIZED_VALUE) {
                    prop = initializer()
                    prop as T
                } else {
                    prop as T
                }
            }
        } else {
            prop as T
        }

    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        synchronized(this) {
            prop = value
            // Assigning null resets the value so the initializer runs again on next read
            if (value == null) {
                prop = UNINITIALIZED_VALUE
            }
        }
    }

}

fun <T> lazyVar(initializer: () -> T): LazyVarProperty<T> {
    return LazyVarProperty(initializer)
}
