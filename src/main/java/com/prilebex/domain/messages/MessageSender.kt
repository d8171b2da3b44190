package com.prilebex.domain.messages

import android.os.Parcel
import android.os.Parcelable

data class MessageSender(
    val id: String,
    val name: String
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Written inline by Message, which reads it back through CREATOR in the same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<MessageSender> {
        override fun createFromParcel(parcel: Parcel): MessageSender =
            MessageSender(parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<MessageSender?> = arrayOfNulls(size)
    }
}
