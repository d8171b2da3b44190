/*
 * Links a user id to that user's avatar. The id is written as a string, then the nested UserAvatar
 * writes its own fields into the same parcel.
 */
package com.prilebex.domain.user

import android.os.Parcel
import android.os.Parcelable

data class UserAvatarInfo(
    val userId: String,
    val userAvatar: UserAvatar
) : Parcelable {

    /**
     * The id is read first, then UserAvatar's creator consumes the next three strings. This
     * mirrors writeToParcel, so both sides must keep this order.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        UserAvatar.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        userAvatar.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserAvatarInfo> {
        override fun createFromParcel(parcel: Parcel): UserAvatarInfo {
            return UserAvatarInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserAvatarInfo?> {
            return arrayOfNulls(size)
        }
    }
}
