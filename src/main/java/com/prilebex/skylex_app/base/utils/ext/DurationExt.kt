package com.prilebex.skylex_app.base.utils.ext

import android.content.Context
import com.prilebex.skylex_app.base.utils.DateFormatterExt

/** "mm:ss" for a duration in milliseconds: 65_000 gives "01:05". */
fun Long.getFormatMillisecondsDurationToString(): String = DateFormatterExt.formatCallDuration(this / 1000)

@JvmName("formatMillisecondsDuration")
fun getFormatMillisecondsDurationToString(milliseconds: Long): String = milliseconds.getFormatMillisecondsDurationToString()

@JvmName("formatMillisecondsDuration")
fun getFormatMillisecondsDurationToString(milliseconds: Int): String = milliseconds.toLong().getFormatMillisecondsDurationToString()

/** "mm:ss" for a call of [seconds], or null when the call has no duration. */
@Suppress("UNUSED_PARAMETER")
fun callDurationToString(seconds: Long, context: Context): String? =
    if (seconds > 0) DateFormatterExt.formatCallDuration(seconds) else null
