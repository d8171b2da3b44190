package com.prilebex.skylex_app.base.utils

import com.jakewharton.threetenabp.AndroidThreeTen
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DateFormatterExtTest {

    /** The chat list's time: ThreeTen's zone data comes from the threetenabp AAR's assets. */
    @Test
    fun chatRoomTimeShowsTheDateOnlyForAnEarlierDay() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            AndroidThreeTen.init(RuntimeEnvironment.getApplication())
            assertEquals("01.02 07:30 AM", DateFormatterExt.formatChatRoomTime(131_400_000L))
            val now = System.currentTimeMillis()
            assertEquals(DateFormatterExt.formatTimeShort(now), DateFormatterExt.formatChatRoomTime(now))
            // at 06:xx in the zone, a time 8 hours back is yesterday evening: less than a day ago, still with its date
            val hoursAhead = (6 - (now / 3_600_000 % 24).toInt()).let { if (it < -12) it + 24 else it }
            TimeZone.setDefault(TimeZone.getTimeZone("GMT%+03d:00".format(hoursAhead)))
            val yesterdayEvening = now - 8 * 3_600_000L
            assertEquals(DateFormatterExt.formatFullDate(yesterdayEvening), DateFormatterExt.formatChatRoomTime(yesterdayEvening))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /** A call's length in minutes and seconds: past an hour the minutes keep counting. */
    @Test
    fun callDurationKeepsCountingMinutesPastAnHour() {
        assertEquals("65:00", DateFormatterExt.formatCallDuration(3900L))
    }
}
