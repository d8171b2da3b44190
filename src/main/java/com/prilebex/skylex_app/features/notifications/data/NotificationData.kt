/*
 * Defines the kinds of payload a notification can carry, and each one is written to and rebuilt
 * from an Android Parcel by hand. Each subtype owns its CREATOR, so unparcelling picks the reader
 * from the concrete class. Parcel stores values by position with no names, so the order of fields
 * in writeToParcel must match the read order in createFromParcel exactly. The two singletons
 * rebuild to the same instance, and the call payloads also carry a string map with a length
 * prefix.
 */
package com.prilebex.skylex_app.features.notifications.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Every subtype implements describeContents, writeToParcel and a static CREATOR itself, because
 * the sealed parent supplies none of them.
 */
sealed class NotificationData : Parcelable {
    object EmptyData : NotificationData() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A single placeholder int is written so the object has a body, and createFromParcel
            // reads it back to keep the parcel position in step.
            parcel.writeInt(1)
        }
        @JvmField
        val CREATOR = object : Parcelable.Creator<EmptyData> {
            override fun createFromParcel(parcel: Parcel): EmptyData {
                parcel.readInt()
                // Returns the singleton instead of a new instance, so identity checks against
                // EmptyData still hold after a round trip.
                return EmptyData
            }
            override fun newArray(size: Int): Array<EmptyData?> = arrayOfNulls(size)
        }
    }

    object SupportMessageData : NotificationData() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
        @JvmField
        val CREATOR = object : Parcelable.Creator<SupportMessageData> {
            override fun createFromParcel(parcel: Parcel): SupportMessageData {
                parcel.readInt()
                return SupportMessageData
            }
            override fun newArray(size: Int): Array<SupportMessageData?> = arrayOfNulls(size)
        }
    }

    data class ChatMessageData(
        val roomId: String
    ) : NotificationData() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(roomId)
        }
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ChatMessageData> {
                override fun createFromParcel(parcel: Parcel): ChatMessageData {
                    // The !! throws NullPointerException if the string slot holds null, for
                    // example when the parcel is read out of alignment.
                    return ChatMessageData(parcel.readString()!!)
                }
                override fun newArray(size: Int): Array<ChatMessageData?> = arrayOfNulls(size)
            }
        }
    }

    data class CallData(
        val callerId: String,
        val roomId: String,
        var acceptImmediately: Boolean,
        val messageData: Map<String, String>
    ) : NotificationData() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(callerId)
            parcel.writeString(roomId)
            // The Boolean is stored as the int 1 or 0, and the reader treats any nonzero value as
            // true.
            parcel.writeInt(if (acceptImmediately) 1 else 0)
            // The entry count goes first so the reader knows how many key/value pairs follow. For
            // example, the map {a=1, b=2} is written as 2, a, 1, b, 2.
            parcel.writeInt(messageData.size)
            messageData.entries.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<CallData> {
                override fun createFromParcel(parcel: Parcel): CallData {
                    val callerId = parcel.readString()!!
                    val roomId = parcel.readString()!!
                    val acceptImmediately = parcel.readInt() != 0
                    val messageSize = parcel.readInt()
                    // mutableMapOf gives a LinkedHashMap, so iteration follows the order in which
                    // entries were written. A repeated key would overwrite the earlier value.
                    val messageData = mutableMapOf<String, String>()
                    repeat(messageSize) {
                        val key = parcel.readString()!!
                        val value = parcel.readString()!!
                        messageData[key] = value
                    }
                    return CallData(callerId, roomId, acceptImmediately, messageData)
                }
                override fun newArray(size: Int): Array<CallData?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Uses the same parcel layout as CallData, field for field, but here acceptImmediately is
     * read-only.
     */
    data class VideoCallData(
        val callerId: String,
        val roomId: String,
        val acceptImmediately: Boolean,
        val messageData: Map<String, String>
    ) : NotificationData() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(callerId)
            parcel.writeString(roomId)
            parcel.writeInt(if (acceptImmediately) 1 else 0)
            parcel.writeInt(messageData.size)
            messageData.entries.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<VideoCallData> {
                override fun createFromParcel(parcel: Parcel): VideoCallData {
                    val callerId = parcel.readString()!!
                    val roomId = parcel.readString()!!
                    val acceptImmediately = parcel.readInt() != 0
                    val messageSize = parcel.readInt()
                    val messageData = mutableMapOf<String, String>()
                    repeat(messageSize) {
                        val key = parcel.readString()!!
                        val value = parcel.readString()!!
                        messageData[key] = value
                    }
                    return VideoCallData(callerId, roomId, acceptImmediately, messageData)
                }
                override fun newArray(size: Int): Array<VideoCallData?> = arrayOfNulls(size)
            }
        }
    }

    data class MissedCallData(
        val roomId: String
    ) : NotificationData() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(roomId)
        }
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<MissedCallData> {
                override fun createFromParcel(parcel: Parcel): MissedCallData {
                    return MissedCallData(parcel.readString()!!)
                }
                override fun newArray(size: Int): Array<MissedCallData?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * A string key constant declared alongside the payload types; nothing in this class reads
         * it.
         */
        const val KEY_DATA = "notification_data"
    }
}
