/*
 * Holds a publication's name and url, converts it to the domain Publication via transform, and
 * lets it travel through a Parcel, where CREATOR rebuilds it by reading the two strings in the
 * order writeToParcel wrote them.
 */
package com.prilebex.database.user

import android.os.Parcel
import android.os.Parcelable
import com.prilebex.base.utils.Transformable
import com.prilebex.domain.user.Publication

data class PublicationEntity(
    val name: String,
    val url: String
) : Parcelable, Transformable<Publication> {

    override fun transform(): Publication = Publication(
        name = this.name,
        url = this.url
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // The order must match createFromParcel: name, then url.
            writeString(name)
            writeString(url)
        }
    }

    companion object CREATOR : Parcelable.Creator<PublicationEntity> {

        override fun createFromParcel(parcel: Parcel) = PublicationEntity(
            name = parcel.readString(),
            url = parcel.readString()
        )

        override fun newArray(size: Int): Array<PublicationEntity?> {
            return arrayOfNulls(size)
        }

    }
}
