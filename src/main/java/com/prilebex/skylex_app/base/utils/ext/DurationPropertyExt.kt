/*
 * Property forms of the millisecond duration formatter; an Int receiver is widened to Long first.
 */
package com.prilebex.skylex_app.base.utils.ext

/** The property form of [getFormatMillisecondsDurationToString]. */
val Long.formatMillisecondsDurationToString: String get() = getFormatMillisecondsDurationToString()

val Int.formatMillisecondsDurationToString: String get() = toLong().getFormatMillisecondsDurationToString()
