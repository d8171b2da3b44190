// Stand-in for Firebase's Timestamp: a point in time as seconds and nanoseconds since the epoch.
package com.google.firebase

data class Timestamp(val seconds: Long, val nanoseconds: Int) : Comparable<Timestamp> {

    init {
        // Years 1 to 9999 only, and nanoseconds within one second
        require(nanoseconds in 0..999_999_999) { "Timestamp nanoseconds out of range: $nanoseconds" }
        require(seconds in -62_135_596_800L..253_402_300_799L) { "Timestamp seconds out of range: $seconds" }
    }

    override fun compareTo(other: Timestamp): Int =
        if (seconds != other.seconds) seconds.compareTo(other.seconds) else nanoseconds.compareTo(other.nanoseconds)
}
