@file:JvmName("LazyVarPropertyKt")

package com.prilebex.skylex_app.base.utils

/**
 * Meant for delegation, as in var x by lazyVar { ... }.
 */
fun <T> lazyVar(initializer: () -> T): LazyVarProperty<T> {
    return LazyVarProperty(initializer)
}
