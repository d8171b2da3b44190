/*
 * Holds an education entry's name and degree, maps it to the domain UserEducation, and writes it
 * to a Parcel that CREATOR reads back in the same order.
 */
package com.prilebex.database.user

import android.os.Parcel
import android.os.Parcelable
import com.prilebex.base.utils.Transformable
import com.prilebex.domain.user.UserEducation

data class UserEducationEntity(
    val name: String,
    val degree: String
) : Transformable<UserEducation>, Parcelable {

    override fun transform(): UserEducation = UserEducation(
        name = this.name,
        degree = this.degree
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // Both values are strings, so swapping this order relative to createFromParcel would
            // silently exchange name and degree.
            writeString(name)
            writeString(degree)
        }
    }

    companion object CREATOR : Parcelable.Creator<UserEducationEntity> {

        override fun createFromParcel(parcel: Parcel) = UserEducationEntity(
            name = parcel.readString(),
            degree = parcel.readString()
        )

        override fun newArray(size: Int): Array<UserEducationEntity?> {
            return arrayOfNulls(size)
        }

    }
}
