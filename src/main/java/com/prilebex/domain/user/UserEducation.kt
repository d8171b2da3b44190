/*
 * Holds one education entry, a name and a degree, and sends it through a parcel as two strings
 * written and read in the same order.
 */
package com.prilebex.domain.user

import android.os.Parcel
import android.os.Parcelable

data class UserEducation(
    val name: String,
    val degree: String
) : Parcelable {

    /**
     * The name is read before the degree. Swapping the two reads would silently exchange the
     * fields, since both are plain strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(degree)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserEducation> {
        override fun createFromParcel(parcel: Parcel): UserEducation {
            return UserEducation(parcel)
        }

        override fun newArray(size: Int): Array<UserEducation?> {
            return arrayOfNulls(size)
        }
    }

}
