/*
 * Describes a message action result (Reply, Copy or Delete) tagged with a request key and message
 * id, as a Parcelable that can be put in a Bundle; None is the variant for no action.
 */
package com.prilebex.skylex_app.features.chat.dialog.message_action.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class MessageActionResult(open val requestKey: String, open val messageId: String): Parcelable {

    /**
     * None is parcelled by hand because it is an object: writeToParcel writes one int, and CREATOR
     * reads that int back and returns the same None instance instead of building a new one.
     */
    object None: MessageActionResult("", "") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField val CREATOR = object : Parcelable.Creator<None> {
            override fun createFromParcel(parcel: Parcel): None {
                parcel.readInt()
                return None
            }

            override fun newArray(size: Int): Array<None?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Parcelize
    data class Reply(override val requestKey: String, override val messageId: String): MessageActionResult(requestKey, messageId)

    @Parcelize
    data class Copy(override val requestKey: String, override val messageId: String): MessageActionResult(requestKey, messageId)

    @Parcelize
    data class Delete(override val requestKey: String, override val messageId: String): MessageActionResult(requestKey, messageId)
}
