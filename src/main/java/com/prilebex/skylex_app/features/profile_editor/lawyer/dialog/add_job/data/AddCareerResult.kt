/*
 * Parcelable result of the add-career dialog: either the None singleton or a NewCareer holding a
 * company and from/till years. Each subtype has its own CREATOR. NewCareer reads its fields back
 * in the same order it writes them.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.data

import android.os.Parcel
import android.os.Parcelable

sealed class AddCareerResult : Parcelable {

    object None : AddCareerResult() {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<None> {
            override fun createFromParcel(parcel: Parcel) = None.also {
                // Consumes the placeholder int from writeToParcel, keeping the parcel position
                // aligned, and returns the existing singleton.
                parcel.readInt()
            }

            override fun newArray(size: Int): Array<None?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }

    data class NewCareer(
        val company: String,
        val from: Int,
        val till: Int,
    ) : AddCareerResult() {

        override fun describeContents() = 0

        /**
         * The order company, from, till must match createFromParcel below, or fields are read
         * shifted.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(company)
            parcel.writeInt(from)
            parcel.writeInt(till)
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR = object : Parcelable.Creator<NewCareer> {
                override fun createFromParcel(parcel: Parcel) = NewCareer(
                    company = parcel.readString()!!,
                    from = parcel.readInt(),
                    till = parcel.readInt(),
                )

                override fun newArray(size: Int): Array<NewCareer?> = arrayOfNulls(size)
            }
        }
    }

}
