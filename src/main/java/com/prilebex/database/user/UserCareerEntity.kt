/*
 * Holds a company name with start and end years, maps it field for field to the domain UserCareer,
 * and flattens it into a Parcel as one string followed by two ints.
 */
package com.prilebex.database.user

import android.os.Parcel
import android.os.Parcelable
import com.prilebex.base.utils.Transformable
import com.prilebex.domain.user.UserCareer

data class UserCareerEntity(
    val companyName: String,
    val startYear: Int,
    val endYear: Int
) : Parcelable, Transformable<UserCareer> {

    override fun transform(): UserCareer = UserCareer(
        companyName = this.companyName,
        startYear = this.startYear,
        endYear = this.endYear
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(companyName)
            // startYear is written before endYear and must be read in that order; both are ints,
            // so a swap would go unnoticed.
            writeInt(startYear)
            writeInt(endYear)
        }
    }

    companion object CREATOR : Parcelable.Creator<UserCareerEntity> {

        override fun createFromParcel(parcel: Parcel) = UserCareerEntity(
            companyName = parcel.readString(),
            startYear = parcel.readInt(),
            endYear = parcel.readInt()
        )

        override fun newArray(size: Int): Array<UserCareerEntity?> {
            return arrayOfNulls(size)
        }

    }
}
