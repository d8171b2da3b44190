/*
 * Carries a contact's user id, name, phone number and avatar and makes it Parcelable by writing
 * the four strings in field order.
 */
package com.prilebex.domain.contacts

import android.os.Parcel
import android.os.Parcelable

data class ContactInfo(val userId: String, val name: String, val phoneNumber: String,
                       val avatar: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(name)
        parcel.writeString(phoneNumber)
        parcel.writeString(avatar)
    }

    companion object CREATOR : Parcelable.Creator<ContactInfo> {
        override fun createFromParcel(parcel: Parcel): ContactInfo {
            return ContactInfo(parcel)
        }

        override fun newArray(size: Int): Array<ContactInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the strings in the same order writeToParcel wrote them; a null string in the parcel
     * throws at the !! check.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

}
