/*
 * Describes one bookable consultation (id, name, length in minutes, booking link, price) and makes
 * it Parcelable so it can be written to and rebuilt from a Parcel.
 */
package com.prilebex.domain.calendly

import android.os.Parcel
import android.os.Parcelable

data class Consultation(
    val id: Int,
    var name: String,
    val minutes: Int,
    val calendlyLink: String,
    val price: String,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(minutes)
        parcel.writeString(calendlyLink)
        parcel.writeString(price)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Consultation> {
        /**
         * Reads the fields in the same order writeToParcel writes them; the !! relies on each
         * string having been written non-null, as the property types require.
         */
        override fun createFromParcel(parcel: Parcel): Consultation {
            return Consultation(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Consultation?> {
            return arrayOfNulls(size)
        }
    }
}
