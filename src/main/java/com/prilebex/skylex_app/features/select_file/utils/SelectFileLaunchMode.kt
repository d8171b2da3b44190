/*
 * Tells the file selection screen which mode it was opened in, using a Parcelable sealed type that
 * can travel in arguments. SelectAvatar records whether an avatar already exists. SelectAnyFile
 * and AddPhoto carry no data and are singletons. A when over this type is exhaustive with these
 * three cases.
 */
package com.prilebex.skylex_app.features.select_file.utils

import android.os.Parcel
import android.os.Parcelable

 sealed class SelectFileLaunchMode : Parcelable {
        data class SelectAvatar(val hasAvatar: Boolean) : SelectFileLaunchMode() {
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The flag is stored as an int, 1 for true and 0 for false. The reader treats any
                // nonzero value as true.
                parcel.writeInt(if (hasAvatar) 1 else 0)
            }

            companion object CREATOR : Parcelable.Creator<SelectAvatar> {
                override fun createFromParcel(parcel: Parcel): SelectAvatar {
                    return SelectAvatar(parcel.readInt() != 0)
                }

                override fun newArray(size: Int): Array<SelectAvatar?> {
                    return arrayOfNulls(size)
                }
            }

        }

        object SelectAnyFile : SelectFileLaunchMode() {
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<SelectAnyFile> {
                override fun createFromParcel(parcel: Parcel): SelectAnyFile {
                    parcel.readInt() // consume the marker written by writeToParcel
                    return SelectAnyFile
                }

                override fun newArray(size: Int): Array<SelectAnyFile?> {
                    return arrayOfNulls(size)
                }
            }
        }

        object AddPhoto : SelectFileLaunchMode() {
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<AddPhoto> {
                override fun createFromParcel(parcel: Parcel): AddPhoto {
                    parcel.readInt() // consume the marker written by writeToParcel
                    // Returning the existing object keeps its identity, so checks such as `mode ==
                    // AddPhoto` or `is AddPhoto` still match after a parcel round trip.
                    return AddPhoto
                }

                override fun newArray(size: Int): Array<AddPhoto?> {
                    return arrayOfNulls(size)
                }
            }

        }
    }
