/*
 * Always wraps a cause, since the constructor takes a non-null one.
 */
package com.prilebex.base.errors

class OpenAddressInMapError(cause: Throwable) : Throwable(cause)
