/*
 * Defines the kinds of message as four singletons that can travel in a Parcel and be stored as an
 * integer code. Each object parcels itself as one placeholder int. Its CREATOR reads that int back
 * and returns the same singleton, so reference equality and `is` checks still hold after
 * unparceling. toValue maps each object to its MESSAGE_TYPE constant, and fromValue maps a code
 * back, falling back to Default for codes it does not know.
 */
package com.prilebex.domain.messages

import android.os.Parcel
import android.os.Parcelable

/**
 * Because the class is sealed, toValue will not compile until a new object gets a branch there.
 * fromValue has an else, so it maps the new code to Default until a branch is added.
 */
sealed class MessageType: Parcelable {
    object Default: MessageType() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Every object writes the same value 1, so the parcel does not record which type it
            // was; the CREATOR that reads it decides.
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MessageType.Default> = object : Parcelable.Creator<MessageType.Default> {
            override fun createFromParcel(parcel: Parcel): MessageType.Default {
                // The int is read and dropped only to consume what writeToParcel wrote, which
                // keeps later reads from the same Parcel in step.
                parcel.readInt()
                return MessageType.Default
            }

            override fun newArray(size: Int): Array<MessageType.Default?> {
                return arrayOfNulls(size)
            }
        }
    }

    object MissedCall: MessageType() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MessageType.MissedCall> = object : Parcelable.Creator<MessageType.MissedCall> {
            override fun createFromParcel(parcel: Parcel): MessageType.MissedCall {
                parcel.readInt()
                return MessageType.MissedCall
            }

            override fun newArray(size: Int): Array<MessageType.MissedCall?> {
                return arrayOfNulls(size)
            }
        }
    }

    object DoneCall: MessageType() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MessageType.DoneCall> = object : Parcelable.Creator<MessageType.DoneCall> {
            override fun createFromParcel(parcel: Parcel): MessageType.DoneCall {
                parcel.readInt()
                return MessageType.DoneCall
            }

            override fun newArray(size: Int): Array<MessageType.DoneCall?> {
                return arrayOfNulls(size)
            }
        }
    }

    object VideoCall: MessageType() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MessageType.VideoCall> = object : Parcelable.Creator<MessageType.VideoCall> {
            override fun createFromParcel(parcel: Parcel): MessageType.VideoCall {
                parcel.readInt()
                return MessageType.VideoCall
            }

            override fun newArray(size: Int): Array<MessageType.VideoCall?> {
                return arrayOfNulls(size)
            }
        }
    }

    fun toValue(): Int {
        return when(this) {
            is Default -> MESSAGE_TYPE_DEFAULT
            is MissedCall -> MESSAGE_TYPE_MISSED_CALL
            is DoneCall -> MESSAGE_TYPE_DONE_CALL
            is VideoCall -> MESSAGE_TYPE_VIDEO_CALL_START
        }
    }
    
    companion object {
        /**
         * If the four MESSAGE_TYPE codes are distinct, fromValue(x.toValue()) returns x itself for
         * each object; any other code, such as a negative number, yields Default.
         */
        fun fromValue(type: Int): MessageType {
            return when(type) {
                MESSAGE_TYPE_DEFAULT -> Default
                MESSAGE_TYPE_MISSED_CALL -> MissedCall
                MESSAGE_TYPE_DONE_CALL -> DoneCall
                MESSAGE_TYPE_VIDEO_CALL_START -> VideoCall
                else -> Default //other cases will be default if there's no such type supported in app
            }
        }
    }
}
