/*
 * A distinct Throwable type callers can match on; passing a cause is optional.
 */
package com.prilebex.base.errors

class CallANumberError(cause: Throwable? = null) : Throwable(cause)
