/*
 * Pairs a user's base info with extended user details as one Parcelable. It flattens them by
 * handing the same parcel to each part in turn, base info first.
 */
package com.prilebex.domain.user

import android.os.Parcel
import android.os.Parcelable

data class FullUserInfo(
    val userInfo: UserInfo,
    val fullUserInfo: ExtendedUserInfo
) : Parcelable {

    /**
     * Each creator reads only its own part of the shared parcel, so the order must match
     * writeToParcel exactly, or the fields come back shifted.
     */
    constructor(parcel: Parcel) : this(
        UserInfo.CREATOR.createFromParcel(parcel),
        ExtendedUserInfo.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        userInfo.writeToParcel(parcel, flags)
        fullUserInfo.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FullUserInfo> {
        override fun createFromParcel(parcel: Parcel): FullUserInfo {
            return FullUserInfo(parcel)
        }

        override fun newArray(size: Int): Array<FullUserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
