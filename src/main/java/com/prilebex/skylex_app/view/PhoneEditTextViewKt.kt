package com.prilebex.skylex_app.view

/**
 * Delay in ms before a held delete button starts deleting.
 */
internal const val DEFAULT_MIN_DELAY_DELETE_CHAR: Long = 150L

/**
 * Interval in ms between repeated deletions while held.
 */
internal const val DEFAULT_MAX_DELAY_DELETE_CHAR: Long = 250L
