/*
 * Defines the kinds of notification as five Parcelable singletons and converts them to and from
 * the integer codes declared at the bottom of the file. Parceling writes one placeholder int per
 * object, and each CREATOR discards it and hands back the existing singleton, so identity survives
 * a trip through a Parcel. toValue and fromValue are inverse over codes 0 to 4, and fromValue
 * sends every other code to Default.
 */
package com.prilebex.domain.notification

import android.os.Parcel
import android.os.Parcelable

/**
 * Because the class is sealed, toValue's when needs no else branch. A new object must be added
 * there, to fromValue and to the constants below.
 */
sealed class NotificationType: Parcelable {
    object Default: NotificationType() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The value written is 1 for all five objects, so it carries no type information;
            // which object comes back depends only on the CREATOR used to read.
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Default> = object : Parcelable.Creator<Default> {
            override fun createFromParcel(parcel: Parcel): Default {
                // Reading the placeholder advances the Parcel past it; skipping this would shift
                // every value read after it.
                parcel.readInt()
                return Default
            }

            override fun newArray(size: Int): Array<Default?> {
                return arrayOfNulls(size)
            }
        }
    }

    object MissedCall: NotificationType() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MissedCall> = object : Parcelable.Creator<MissedCall> {
            override fun createFromParcel(parcel: Parcel): MissedCall {
                parcel.readInt()
                return MissedCall
            }

            override fun newArray(size: Int): Array<MissedCall?> {
                return arrayOfNulls(size)
            }
        }
    }

    object SupportMessage: NotificationType() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SupportMessage> = object : Parcelable.Creator<SupportMessage> {
            override fun createFromParcel(parcel: Parcel): SupportMessage {
                parcel.readInt()
                return SupportMessage
            }

            override fun newArray(size: Int): Array<SupportMessage?> {
                return arrayOfNulls(size)
            }
        }
    }

    object VideoCall: NotificationType() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<VideoCall> = object : Parcelable.Creator<VideoCall> {
            override fun createFromParcel(parcel: Parcel): VideoCall {
                parcel.readInt()
                return VideoCall
            }

            override fun newArray(size: Int): Array<VideoCall?> {
                return arrayOfNulls(size)
            }
        }
    }

    object VideoCallDeclined: NotificationType() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<VideoCallDeclined> = object : Parcelable.Creator<VideoCallDeclined> {
            override fun createFromParcel(parcel: Parcel): VideoCallDeclined {
                parcel.readInt()
                return VideoCallDeclined
            }

            override fun newArray(size: Int): Array<VideoCallDeclined?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Example: VideoCallDeclined gives 4, and fromValue(4) gives VideoCallDeclined back.
     */
    fun toValue(): Int {
        return when(this) {
            is Default -> NOTIFICATION_TYPE_DEFAULT
            is MissedCall -> NOTIFICATION_TYPE_MISSED_CALL
            is SupportMessage -> NOTIFICATION_TYPE_SUPPORT_MESSAGE
            is VideoCall -> NOTIFICATION_TYPE_VIDEO_CALL
            is VideoCallDeclined -> NOTIFICATION_TYPE_VIDEO_CALL_DECLINED
        }
    }
    
    companion object {
        /**
         * Worked cases: fromValue(2) is SupportMessage, while fromValue(9) or fromValue(-1) is
         * Default, whose toValue is 0, so an unknown code is not kept after a round trip.
         */
        fun fromValue(type: Int): NotificationType {
            return when(type) {
                NOTIFICATION_TYPE_DEFAULT -> Default
                NOTIFICATION_TYPE_MISSED_CALL -> MissedCall
                NOTIFICATION_TYPE_SUPPORT_MESSAGE -> SupportMessage
                NOTIFICATION_TYPE_VIDEO_CALL -> VideoCall
                NOTIFICATION_TYPE_VIDEO_CALL_DECLINED -> VideoCallDeclined
                else -> Default
            }
        }
    }
}

/**
 * Keep these equal to NotificationType.toValue codes. Java calls reach them as
 * NotificationTypeKt.
 */
const val NOTIFICATION_TYPE_DEFAULT = 0          //Default notification type
/**
 * Each code is matched by value in fromValue, so two constants sharing a number would make the
 * later branch unreachable.
 */
const val NOTIFICATION_TYPE_MISSED_CALL = 1
const val NOTIFICATION_TYPE_SUPPORT_MESSAGE = 2
const val NOTIFICATION_TYPE_VIDEO_CALL = 3
const val NOTIFICATION_TYPE_VIDEO_CALL_DECLINED = 4  //Call declined
