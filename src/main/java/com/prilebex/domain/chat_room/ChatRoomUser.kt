/*
 * Holds one chat room participant (id, unread count, name, push tokens and an optional attorney
 * flag) and lets Android pass it between components as a Parcelable. The parcel constructor must
 * read the fields in exactly the order writeToParcel writes them, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.prilebex.domain.chat_room

import android.os.Parcel
import android.os.Parcelable

data class ChatRoomUser(
    val id: String,
    var unreadMessages: Long,
    val name: String,
    val fcmToken: String,
    val fcmTokens: List<String> = listOf(),
    var isAttorney: Boolean? = null
) : Parcelable {
    /**
     * Empty defaults for code that needs a no-argument instance; isAttorney stays null.
     */
    constructor() : this("", 0L, "", "", listOf())

    constructor(parcel: Parcel) : this(
        parcel.readString()?: "",
        parcel.readLong(),
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.createStringArrayList() ?: arrayListOf(),
        // a zero marker means the flag was null; otherwise the value follows
        if (parcel.readInt() == 0) null else parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(unreadMessages)
        parcel.writeString(name)
        parcel.writeString(fcmToken)
        parcel.writeStringList(fcmTokens)
        // Local copy lets the mutable property be smart-cast to a non-null Boolean below.
        val isAttorney = isAttorney
        // Null writes only a 0 marker, while true writes 1 then 1 and false writes 1 then 0,
        // matching the two reads in the parcel constructor.
        if (isAttorney == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isAttorney) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatRoomUser> {
        override fun createFromParcel(parcel: Parcel): ChatRoomUser {
            return ChatRoomUser(parcel)
        }

        override fun newArray(size: Int): Array<ChatRoomUser?> {
            return arrayOfNulls(size)
        }
    }
}
