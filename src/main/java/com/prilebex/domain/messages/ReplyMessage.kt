/*
 * Holds a quoted message (its id, sender and text) attached to another message, and carries it
 * across a Parcel as four strings.
 */
package com.prilebex.domain.messages

import android.os.Parcel
import android.os.Parcelable

data class ReplyMessage(
    val messageId: String = "",
    val senderId: String = "",
    val senderName: String = "",
    val text: String = ""
) : Parcelable {
    
    /**
     * A reply exists only when messageId is non-empty, so the default instance, with every field
     * empty, means no reply.
     */
    val hasReply: Boolean
        get() = messageId.isNotEmpty()
    
    override fun describeContents(): Int = 0
    
    /**
     * Fields are written in constructor order, which createFromParcel relies on when it reads them
     * back by position.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(messageId)
            writeString(senderId)
            writeString(senderName)
            writeString(text)
        }
    }
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReplyMessage> = object : Parcelable.Creator<ReplyMessage> {
            override fun createFromParcel(parcel: Parcel): ReplyMessage = ReplyMessage(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
            override fun newArray(size: Int): Array<ReplyMessage?> = arrayOfNulls(size)
        }
    }
}
