/*
 * Describes which profile the user profile screen shows: the signed-in user's own, another user by
 * id, or a preview built from a string resource. Each mode is Parcelable; two use Parcelize, while
 * the singleton writes a single marker int.
 */
package com.prilebex.skylex_app.features.user_profile

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

sealed class UserProfileLaunchMode : Parcelable {
    object MyProfile : UserProfileLaunchMode() {
        @JvmField
        val CREATOR: Parcelable.Creator<MyProfile> = object : Parcelable.Creator<MyProfile> {
            override fun createFromParcel(source: Parcel): MyProfile {
                // Consumes the marker int so the parcel read position matches what writeToParcel
                // wrote, then returns the one shared instance.
                source.readInt()
                return MyProfile
            }

            override fun newArray(size: Int): Array<MyProfile?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }
    }

    @Parcelize
    data class UserProfile(val id: String) : UserProfileLaunchMode()

    @Parcelize
    data class Preview(@StringRes val textResId: Int) : UserProfileLaunchMode()
}
