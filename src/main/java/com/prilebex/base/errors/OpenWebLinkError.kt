/*
 * Requires a cause, which getCause then returns as the wrapped failure.
 */
package com.prilebex.base.errors

class OpenWebLinkError(cause: Throwable) : Throwable(cause)
