@file:JvmName("DateFormatterExtKt")

package com.prilebex.skylex_app.base.utils

import java.util.Date

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * The receiver is epoch milliseconds; the device's default zone is used when none is given.
 */
fun Long.toZonedDateTime(zoneId: ZoneId? = null): ZonedDateTime {
    return ZonedDateTime.ofInstant(
        DateTimeUtils.toInstant(Date(this)),
        zoneId ?: ZoneId.systemDefault()
    )
}
