/*
 * Turns epoch-millisecond timestamps into display strings for chat rooms and messages, and second
 * counts into call-duration text. formatChatRoomTime converts both the timestamp and the current
 * time into the system zone through the Long extension, then shows only the time for today and
 * month, day and time for any earlier date. Both formatters are shared instances held by the
 * object.
 */
package com.prilebex.skylex_app.base.utils

import java.text.SimpleDateFormat
import java.util.Date

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit

object DateFormatterExt {


    private val timeFormat: SimpleDateFormat = SimpleDateFormat("hh:mm a")
    private val fullDateFormat: SimpleDateFormat = SimpleDateFormat("MM.dd hh:mm a")

    fun formatChatRoomTime(time: Long): String {
        // Zero or negative timestamps count as unset and give an empty string.
        if (time <= 0) {
            return ""
        }
        val now = System.currentTimeMillis().toZonedDateTime()
        val dateTime = time.toZonedDateTime()
        // Counts calendar dates: 23:00 yesterday seen at 08:00 today gives 1, so the date is shown.
        val days = ChronoUnit.DAYS.between(dateTime.toLocalDate(), now.toLocalDate())
        // A timestamp on a later date than today gives a negative count, so it also gets the short
        // time format.
        return if (days > 0) {
            formatFullDate(time)
        } else {
            formatTimeShort(time)
        }
    }

    fun formatMessageTime(time: Long): String {
        return formatChatRoomTime(time)
    }


    fun formatTimeShort(time: Long): String {
        return try {
            timeFormat.format(Date(time))
        } catch (e: Exception) {
            ""
        }
    }

    fun formatFullDate(time: Long): String {
        return try {
            fullDateFormat.format(Date(time))
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Takes a count of seconds and never wraps minutes into hours, so 3725 gives 62 minutes and 5
     * seconds, written "62:05".
     */
    fun formatCallDuration(time: Long): String {
        val seconds = time % 60
        val minutes = time / 60
        val secondsStr = if (seconds <= 9) "0$seconds" else seconds.toString()
        val minutesStr = if (minutes <= 9) "0$minutes" else minutes.toString()
        return "$minutesStr:$secondsStr"
    }
}

/**
 * With no zone passed, the device's default zone is used.
 */
fun Long.toZonedDateTime(zoneId: ZoneId? = null): ZonedDateTime {
    return ZonedDateTime.ofInstant(
        DateTimeUtils.toInstant(Date(this)),
        zoneId ?: ZoneId.systemDefault()
    )
}
