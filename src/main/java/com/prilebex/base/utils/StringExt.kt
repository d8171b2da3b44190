/*
 * Substitutes default for null or empty strings; blank strings like " " pass through.
 */
package com.prilebex.base.utils

fun String?.defaultIfNullOrEmpty(default: String): String {
    return if (this.isNullOrEmpty()) {
        default
    } else {
        this
    }
}
