/*
 * Stores a timestamp as whole seconds plus nanoseconds, orders timestamps and converts them to
 * milliseconds. It passes through a Parcel as a long followed by an int. The zero value, which the
 * no-argument constructor makes, counts as empty.
 */
package com.prilebex.domain.messages

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.sign

data class MessageTime(val seconds: Long, val nanoSeconds: Int) : Comparable<MessageTime>,
    Parcelable {

    constructor(): this(0, 0)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(seconds)
        parcel.writeInt(nanoSeconds)
    }

    /**
     * Seconds decide the order and nanoseconds break ties; sign turns each difference into -1, 0
     * or 1.
     */
    override fun compareTo(other: MessageTime): Int {
        return if (seconds == other.seconds) {
            (nanoSeconds - other.nanoSeconds).sign
        } else {
            (seconds - other.seconds).sign
        }
    }

    fun isEmpty(): Boolean {
        return seconds == 0L && nanoSeconds == 0
    }

    fun isNotEmpty(): Boolean = !isEmpty()

    /**
     * Nanoseconds are truncated: 2 seconds and 1_500_000 nanoseconds give 2001.
     */
    val milliseconds: Long
        get() = seconds * 1_000 + nanoSeconds / 1_000_000

    companion object CREATOR : Parcelable.Creator<MessageTime> {
        override fun createFromParcel(parcel: Parcel): MessageTime {
            return MessageTime(parcel)
        }

        override fun newArray(size: Int): Array<MessageTime?> {
            return arrayOfNulls(size)
        }
    }
}

private fun MessageTime(parcel: Parcel): MessageTime {
    val seconds = parcel.readLong()
    val nanoSeconds = parcel.readInt()
    return MessageTime(
        seconds,
        nanoSeconds
    )
}
