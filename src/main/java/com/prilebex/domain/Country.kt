/*
 * Holds one country's ISO code, phone code and name, and lets it travel in an Android Parcel as
 * three strings.
 */
package com.prilebex.domain

import android.os.Parcel
import android.os.Parcelable

data class Country(val iso: String, val phoneCode: String, val name: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(iso)
        dest.writeString(phoneCode)
        dest.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            // The three reads must follow the write order iso, phoneCode, name, since Parcel
            // fields are positional.
            return Country(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }
}
