/*
 * Records one career entry, a company name with start and end years. It is sent through a parcel
 * as one string followed by two ints.
 */
package com.prilebex.domain.user

import android.os.Parcel
import android.os.Parcelable

data class UserCareer(
    val companyName: String,
    val startYear: Int,
    val endYear: Int
) : Parcelable {

    /**
     * Reads in write order, so the first int becomes startYear and the second endYear. For
     * example, writing 2010 then 2015 yields startYear 2010 and endYear 2015.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(companyName)
        parcel.writeInt(startYear)
        parcel.writeInt(endYear)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserCareer> {
        override fun createFromParcel(parcel: Parcel): UserCareer {
            return UserCareer(parcel)
        }

        override fun newArray(size: Int): Array<UserCareer?> {
            return arrayOfNulls(size)
        }
    }

}
