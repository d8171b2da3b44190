package com.prilebex.base.errors

/**
 * Made without a cause when no app handles mailto, and with one when starting the chooser failed.
 */
class NoEmailClientFoundError(cause: Throwable? = null) : Throwable(cause)
