/*
 * Models the push notification kinds the app handles as a sealed hierarchy, where each subtype can
 * be written to and rebuilt from an Android Parcel. Each data-class variant writes its fields in a
 * fixed order in writeToParcel, and a secondary constructor, called from its CREATOR, reads them
 * back in that same order. The two singleton objects write only an int marker; their CREATOR reads
 * it and returns the shared instance. Adding or reordering a field means changing the writer and
 * the reader together, or later reads shift onto the wrong values.
 */
package com.prilebex.skylex_app.features.notifications.data

import android.os.Parcel
import android.os.Parcelable

/**
 * The base constructor takes title, body, roomId and senderId in that order, but each subclass
 * declares its own parameter order, and that subclass order is the one used for the parcel layout.
 */
sealed class SkylexNotification(
    open val title: String,
    open val body: String,
    open val roomId: String,
    open val senderId: String
): Parcelable {
    data class ChatNotification(
        override val roomId: String,
        override val senderId: String,
        val messageTime: Long,
        override val title: String,
        override val body: String
    ): SkylexNotification(title, body, roomId, senderId) {
        /**
         * Reads in the same order that writeToParcel writes. The !! throws NullPointerException if
         * a read string is null, for example when the parcel holds a different layout.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
        )

        /**
         * Layout is roomId, senderId, messageTime as a long, title, body.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(roomId)
            parcel.writeString(senderId)
            parcel.writeLong(messageTime)
            parcel.writeString(title)
            parcel.writeString(body)
        }

        /**
         * Returning 0 declares that the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ChatNotification> {
                override fun createFromParcel(parcel: Parcel): ChatNotification {
                    return ChatNotification(parcel)
                }

                override fun newArray(size: Int): Array<ChatNotification?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * callerId is passed to the base class as senderId, so reading senderId on this type returns
     * the caller.
     */
    data class CallNotification(
        override val roomId: String,
        override val title: String,
        override val body: String,
        val callerId: String,
        val messageData: Map<String, String>
    ) : SkylexNotification(title, body, roomId, callerId) {
        /**
         * The map is built with nullable types because readString may return null. The unchecked
         * cast does not check the entries, so a null key or value would only show up when a caller
         * uses it.
         */
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            mutableMapOf<String?, String?>().apply {
                // Reads the count written before the pairs. A two-entry map is laid out as 2,
                // key1, value1, key2, value2, and the loop consumes exactly that many pairs.
                val size = parcel.readInt()
                repeat(size) {
                    val key = parcel.readString()
                    val value = parcel.readString()
                    put(key, value)
                }
            } as Map<String, String>
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(roomId)
            parcel.writeString(title)
            parcel.writeString(body)
            parcel.writeString(callerId)
            // The size must come before the pairs, because the reader has no other way to know
            // where the map ends.
            parcel.writeInt(messageData.size)
            messageData.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<CallNotification> {
                override fun createFromParcel(parcel: Parcel): CallNotification {
                    return CallNotification(parcel)
                }

                override fun newArray(size: Int): Array<CallNotification?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Uses exactly the same field order and map encoding as CallNotification. The parcel carries
     * no type tag, so the CREATOR that reads it decides which class is built.
     */
    data class VideoCallNotification(
        override val roomId: String,
        override val title: String,
        override val body: String,
        val callerId: String,
        val messageData: Map<String, String>
    ) : SkylexNotification(title, body, roomId, callerId) {
        /**
         * Builds the map the same way CallNotification does: a size, then key and value strings,
         * with an unchecked cast to non-null types.
         */
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            mutableMapOf<String?, String?>().apply {
                val size = parcel.readInt()
                repeat(size) {
                    val key = parcel.readString()
                    val value = parcel.readString()
                    put(key, value)
                }
            } as Map<String, String>
        )

        /**
         * Layout is roomId, title, body, callerId, the entry count, then alternating keys and
         * values.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(roomId)
            parcel.writeString(title)
            parcel.writeString(body)
            parcel.writeString(callerId)
            parcel.writeInt(messageData.size)
            messageData.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<VideoCallNotification> {
                override fun createFromParcel(parcel: Parcel): VideoCallNotification {
                    return VideoCallNotification(parcel)
                }

                override fun newArray(size: Int): Array<VideoCallNotification?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Singleton whose base fields are all empty strings. Its CREATOR is declared directly on the
     * object rather than in a companion.
     */
    object VideoCallDeclinedNotification : SkylexNotification("", "", "", "") {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoCallDeclinedNotification> {
            override fun createFromParcel(parcel: Parcel): VideoCallDeclinedNotification {
                // Consume the marker written by writeToParcel
                parcel.readInt()
                // The shared instance is returned rather than a new one, so identity checks still
                // hold after a parcel round trip.
                return VideoCallDeclinedNotification
            }

            override fun newArray(size: Int): Array<VideoCallDeclinedNotification?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes the marker int that createFromParcel reads and discards, so both sides
            // consume the same number of bytes.
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * Uses the same marker scheme as VideoCallDeclinedNotification, and all of its base fields are
     * empty strings.
     */
    object EmptyNotification : SkylexNotification("", "", "", "") {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EmptyNotification> {
            override fun createFromParcel(parcel: Parcel): EmptyNotification {
                // Consume the marker written by writeToParcel
                parcel.readInt()
                return EmptyNotification
            }

            override fun newArray(size: Int): Array<EmptyNotification?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Any written value works, since the reader ignores what it reads.
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * Carries no callerId or map; senderId is stored directly.
     */
    data class MissedCallNotification(
        override val roomId: String,
        override val title: String,
        override val body: String,
        override val senderId: String
    ): SkylexNotification(title, body, roomId, senderId) {
        /**
         * Reads four strings in the order roomId, title, body, senderId, matching writeToParcel.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(roomId)
            parcel.writeString(title)
            parcel.writeString(body)
            parcel.writeString(senderId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<MissedCallNotification> {
                override fun createFromParcel(parcel: Parcel): MissedCallNotification {
                    return MissedCallNotification(parcel)
                }

                override fun newArray(size: Int): Array<MissedCallNotification?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Has the same fields and parcel layout as ChatNotification, and is a separate type so callers
     * can tell the two apart by class.
     */
    data class SupportMessageNotification(
        override val roomId: String,
        override val senderId: String,
        val messageTime: Long,
        override val title: String,
        override val body: String
    ): SkylexNotification(title, body, roomId, senderId) {
        /**
         * Reads roomId, senderId, then the long messageTime, then title and body. The long must be
         * read at the same position it was written, or the later strings misalign.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
        )

        /**
         * Keep this order in lockstep with the parcel constructor above.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(roomId)
            parcel.writeString(senderId)
            parcel.writeLong(messageTime)
            parcel.writeString(title)
            parcel.writeString(body)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SupportMessageNotification> {
                override fun createFromParcel(parcel: Parcel): SupportMessageNotification {
                    return SupportMessageNotification(parcel)
                }

                override fun newArray(size: Int): Array<SupportMessageNotification?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
