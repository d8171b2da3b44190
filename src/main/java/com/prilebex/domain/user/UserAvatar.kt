/*
 * Describes an avatar file by name, path and description, and sends them through a parcel as three
 * strings in declaration order.
 */
package com.prilebex.domain.user

import android.os.Parcel
import android.os.Parcelable

data class UserAvatar(
    val fileName: String,
    val path: String,
    val description: String
) : Parcelable {

    /**
     * Fills all three fields with empty strings, so an instance can be built without any avatar
     * data.
     */
    constructor() : this("", "", "")

    /**
     * Reads fileName, path and description in the order they were written. Any null string read
     * here throws at the !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileName)
        parcel.writeString(path)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserAvatar> {
        override fun createFromParcel(parcel: Parcel): UserAvatar {
            return UserAvatar(parcel)
        }

        override fun newArray(size: Int): Array<UserAvatar?> {
            return arrayOfNulls(size)
        }
    }
}
