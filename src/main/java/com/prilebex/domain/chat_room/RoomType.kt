/*
 * Models the four kinds of chat room as singletons and converts them to and from integer
 * constants, and to notification types. Parceling carries no data: every kind writes the same
 * placeholder int, and the kind is recovered only by which CREATOR reads it back. fromValue and
 * toValue round-trip the four known constants, and any other number comes back as Default.
 */
package com.prilebex.domain.chat_room

import android.os.Parcel
import android.os.Parcelable
import com.prilebex.domain.notification.NotificationType

sealed class RoomType : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Every kind writes the same value, so the placeholder does not identify the kind.
        parcel.writeInt(1)
    }

    fun toValue(): Int {
        // Each singleton maps to its own constant, the exact inverse of fromValue for the four
        // known values.
        return when (this) {
            is Default -> CHAT_ROOM_TYPE_DEFAULT
            SupportRoom -> CHAT_ROOM_TYPE_SUPPORT
            Group -> CHAT_ROOM_TYPE_GROUP
            Channel -> CHAT_ROOM_TYPE_CHANNEL
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        fun fromValue(type: Int): RoomType {
            // An unrecognised number falls back to Default, so converting it back with toValue
            // gives CHAT_ROOM_TYPE_DEFAULT rather than the original number.
            return when(type) {
                CHAT_ROOM_TYPE_DEFAULT -> Default
                CHAT_ROOM_TYPE_SUPPORT -> SupportRoom
                CHAT_ROOM_TYPE_GROUP -> Group
                CHAT_ROOM_TYPE_CHANNEL -> Channel
                else -> Default
            }
        }
    }

    fun toNotificationType(): NotificationType {
        // Only SupportRoom gets its own notification type; Group and Channel share Default's.
        return when (this) {
            is Default -> NotificationType.Default
            is SupportRoom -> NotificationType.SupportMessage
            Group -> NotificationType.Default
            Channel -> NotificationType.Default
        }
    }

    object Default : RoomType() {
        @JvmField
        val CREATOR: Parcelable.Creator<Default> =
            object : Parcelable.Creator<Default> {
                override fun createFromParcel(parcel: Parcel): Default {
                    // Reads and discards the placeholder so the parcel position stays aligned for
                    // whatever follows; the other three CREATORs do the same.
                    parcel.readInt()
                    return Default
                }

                override fun newArray(size: Int): Array<Default?> {
                    return arrayOfNulls(size)
                }
            }
    }

    object SupportRoom : RoomType() {
        @JvmField
        val CREATOR: Parcelable.Creator<SupportRoom> =
            object : Parcelable.Creator<SupportRoom> {
                override fun createFromParcel(parcel: Parcel): SupportRoom {
                    parcel.readInt()
                    return SupportRoom
                }

                override fun newArray(size: Int): Array<SupportRoom?> {
                    return arrayOfNulls(size)
                }
            }
    }

    object Group : RoomType() {
        @JvmField
        val CREATOR: Parcelable.Creator<Group> =
            object : Parcelable.Creator<Group> {
                override fun createFromParcel(parcel: Parcel): Group {
                    parcel.readInt()
                    return Group
                }

                override fun newArray(size: Int): Array<Group?> {
                    return arrayOfNulls(size)
                }
            }
    }

    object Channel : RoomType() {
        @JvmField
        val CREATOR: Parcelable.Creator<Channel> =
            object : Parcelable.Creator<Channel> {
                override fun createFromParcel(parcel: Parcel): Channel {
                    parcel.readInt()
                    return Channel
                }

                override fun newArray(size: Int): Array<Channel?> {
                    return arrayOfNulls(size)
                }
            }
    }

}
