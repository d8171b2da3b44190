/*
 * Holds a user's extended profile so that Android can pass it between components as a Parcel.
 * writeToParcel writes the six strings in declaration order and then the avatar through
 * UserAvatar's own writeToParcel. Creator reads them back in that same order.
 */
package com.prilebex.domain.user

import android.os.Parcel
import android.os.Parcelable

data class ExtendedUserInfo(
    val id: String,
    val email: String,
    val position: String,
    val about: String,
    val address: String,
    val additionalPhone: String,
    val avatar: UserAvatar
) : Parcelable {
    /**
     * Fills every string with a blank and builds the avatar with UserAvatar's own no-argument
     * constructor.
     */
    constructor(): this(
        "", "", "",
        "", "", "", UserAvatar()
    )

    override fun describeContents(): Int  = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(email)
        dest.writeString(position)
        dest.writeString(about)
        dest.writeString(address)
        dest.writeString(additionalPhone)
        avatar.writeToParcel(dest, flags)
    }

    class Creator : Parcelable.Creator<ExtendedUserInfo> {
        /**
         * If any string reads back as null, the !! throws NullPointerException, so no partly
         * filled object is returned.
         */
        override fun createFromParcel(source: Parcel): ExtendedUserInfo = source.let {
            ExtendedUserInfo(
                it.readString()!!, it.readString()!!, it.readString()!!, it.readString()!!,
                it.readString()!!, it.readString()!!, UserAvatar.CREATOR.createFromParcel(it)
            )
        }

        override fun newArray(size: Int): Array<ExtendedUserInfo?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExtendedUserInfo> = Creator()
    }
}
