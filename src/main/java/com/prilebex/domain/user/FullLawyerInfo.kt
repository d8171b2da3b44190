/*
 * Bundles a user's base info with lawyer-specific details into one Parcelable. Each part writes
 * and reads itself through its own parcel code, in a fixed order on a shared parcel.
 */
package com.prilebex.domain.user

import android.os.Parcel
import android.os.Parcelable

data class FullLawyerInfo(
    val userInfo: UserInfo,
    val fullUserInfo: ExtendedLawyerInfo
) : Parcelable {

    /**
     * Reads the parts back in the order writeToParcel wrote them, userInfo first. If either order
     * changes, the second part reads the first part's bytes.
     */
    constructor(parcel: Parcel) : this(
        UserInfo.CREATOR.createFromParcel(parcel),
        ExtendedLawyerInfo.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        userInfo.writeToParcel(parcel, flags)
        fullUserInfo.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FullLawyerInfo> {
        override fun createFromParcel(parcel: Parcel): FullLawyerInfo {
            return FullLawyerInfo(parcel)
        }

        override fun newArray(size: Int): Array<FullLawyerInfo?> {
            return arrayOfNulls(size)
        }
    }
}
