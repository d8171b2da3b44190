/*
 * Standard dispatchers; main is Main.immediate, which runs at once when already on the main
 * thread.
 */
package com.prilebex.base.utils

import kotlinx.coroutines.Dispatchers

class DefaultDispatchersProvider : DispatchersProvider {
    override fun main() = Dispatchers.Main.immediate
    override fun io() = Dispatchers.IO
    override fun default() = Dispatchers.Default
}
