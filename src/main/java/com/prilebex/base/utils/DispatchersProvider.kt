/*
 * Lets code obtain main, IO and default coroutine dispatchers through one interface.
 */
package com.prilebex.base.utils

import kotlinx.coroutines.CoroutineDispatcher

interface DispatchersProvider {
    fun main(): CoroutineDispatcher
    fun io(): CoroutineDispatcher
    fun default(): CoroutineDispatcher
}
