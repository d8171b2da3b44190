/*
 * Carries one picked member's id, name, fcmToken and avatar, and implements Parcelable by hand.
 * writeToParcel and createFromParcel must keep the same field order. Each read is asserted
 * non-null with !!, so a parcel with a missing string or avatar throws instead of yielding a
 * partial member.
 */
package com.prilebex.skylex_app.features.create_group_chat.pick_members.data

import android.os.Parcel
import android.os.Parcelable
import com.prilebex.domain.user.UserAvatar

data class ChatMemberInfo(
    val id: String,
    val name: String,
    val fcmToken: String,
    val avatar: UserAvatar,
) : Parcelable {

    /**
     * The order here is the contract: id, name, fcmToken, avatar. Reordering or adding a field
     * means changing createFromParcel to match.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(fcmToken)
        parcel.writeParcelable(avatar, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatMemberInfo> {
        override fun createFromParcel(parcel: Parcel): ChatMemberInfo {
            return ChatMemberInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readParcelable(ChatMemberInfo::class.java.classLoader)!!,
            )
        }

        override fun newArray(size: Int): Array<ChatMemberInfo?> {
            return arrayOfNulls(size)
        }
    }
}
