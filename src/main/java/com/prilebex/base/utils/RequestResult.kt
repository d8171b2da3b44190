/*
 * Outcome of a request: either Success holding data or Error holding a Throwable.
 */
package com.prilebex.base.utils

sealed class RequestResult<out T> {
    data class Success<out T>(val data: T) : RequestResult<T>()
    data class Error(val error: Throwable) : RequestResult<Nothing>()
}
