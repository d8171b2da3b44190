/*
 * Holds an avatar's file name, path and description, maps it one-to-one to the domain UserAvatar,
 * and makes it Parcelable so it can be passed between Android components.
 */
package com.prilebex.database.user

import android.os.Parcel
import android.os.Parcelable
import com.prilebex.base.utils.Transformable
import com.prilebex.domain.user.UserAvatar

data class UserAvatarEntity(
    val fileName: String,
    val path: String,
    val description: String
) : Parcelable, Transformable<UserAvatar> {

    override fun transform(): UserAvatar = UserAvatar(
        fileName = this.fileName,
        path = this.path,
        description = this.description
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // Parcel values carry no field tags, so createFromParcel reads them back purely by
            // position; reordering or adding a write here needs the same change there.
            writeString(fileName)
            writeString(path)
            writeString(description)
        }
    }

    companion object CREATOR : Parcelable.Creator<UserAvatarEntity> {

        override fun createFromParcel(parcel: Parcel) = UserAvatarEntity(
            fileName = parcel.readString(),
            path = parcel.readString(),
            description = parcel.readString()
        )

        override fun newArray(size: Int): Array<UserAvatarEntity?> {
            return arrayOfNulls(size)
        }

    }
}
