package com.prilebex.base.errors

/**
 * Stands for a failure that came with no cause of its own.
 */
class UnspecifiedError : Throwable()
