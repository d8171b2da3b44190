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
