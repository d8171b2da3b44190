/*
 * Represents a message's delivery state as one of three singletons and converts it to and from the
 * STATUS_ int codes. toValue and fromValue map between the objects and the codes, and any unknown
 * code maps to Read. Each object is also Parcelable on its own: it writes a single int, and its
 * creator reads and discards that int before returning the same singleton.
 */
package com.prilebex.domain.messages

import android.os.Parcel
import android.os.Parcelable

sealed class MessageStatus : Parcelable {

    fun toValue(): Int = when (this) {
        is Sent -> STATUS_SENT
        is Read -> STATUS_READ
        is Uploading -> STATUS_UPLOADING
    }

    object Sent : MessageStatus() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The written value carries no data; when this object is written through writeParcelable,
         * it is identified by the class name stored beside the value.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Sent> {
            override fun createFromParcel(parcel: Parcel): Sent {
                // Reading the int keeps the parcel position in step with what writeToParcel wrote.
                parcel.readInt()
                return Sent
            }

            override fun newArray(size: Int): Array<Sent?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Read : MessageStatus() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Read> {
            override fun createFromParcel(parcel: Parcel): Read {
                parcel.readInt()
                return Read
            }

            override fun newArray(size: Int): Array<Read?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Uploading : MessageStatus() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Uploading> {
            override fun createFromParcel(parcel: Parcel): Uploading {
                parcel.readInt()
                return Uploading
            }

            override fun newArray(size: Int): Array<Uploading?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * For example, 2 gives Uploading, while 7 or -1 gives Read.
         */
        fun fromValue(status: Int): MessageStatus {
            return when (status) {
                STATUS_SENT -> Sent
                STATUS_READ -> Read
                STATUS_UPLOADING -> Uploading
                else -> Read
            }
        }
    }
}
