/*
 * Holds a publication's name and url, and sends them through a parcel as two strings in a fixed
 * order.
 */
package com.prilebex.domain.user

import android.os.Parcel
import android.os.Parcelable

data class Publication(
    val name: String,
    val url: String
) : Parcelable {

    /**
     * Reads name, then url, matching the write order. The !! throws a NullPointerException if the
     * parcel yields null for either string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Publication> {
        override fun createFromParcel(parcel: Parcel): Publication {
            return Publication(parcel)
        }

        override fun newArray(size: Int): Array<Publication?> {
            return arrayOfNulls(size)
        }
    }

}
