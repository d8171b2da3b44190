/*
 * Represents the outcome of a file selection as one of three Parcelable variants, so it can be
 * passed through a Bundle. Each variant carries the requestKey it answers. FileSelected also holds
 * the chosen File, FileDeleted holds only the key, and None is one shared instance. Each CREATOR
 * must read the values back in the same order that its writeToParcel wrote them.
 */
package com.prilebex.skylex_app.features.select_file.result

import android.os.Parcel
import android.os.Parcelable
import java.io.File

sealed class SelectFileResult(
    open val requestKey: String
): Parcelable {

    data class FileSelected(override val requestKey: String, val file: File) : SelectFileResult(requestKey) {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(requestKey)
            // The File is written using Java serialization after the key, so createFromParcel
            // reads the string first and then calls readSerializable.
            dest.writeSerializable(file)
        }

        /**
         * Naming the companion CREATOR makes it the static CREATOR field that Android looks up
         * when it unparcels a FileSelected.
         */
        companion object CREATOR : Parcelable.Creator<FileSelected> {
            override fun createFromParcel(parcel: Parcel): FileSelected {
                return FileSelected(
                    parcel.readString()!!,
                    parcel.readSerializable() as File
                )
            }

            override fun newArray(size: Int): Array<FileSelected?> {
                return arrayOfNulls(size)
            }
        }

    }

    object None : SelectFileResult("") {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<None> {
            override fun createFromParcel(parcel: Parcel): None {
                parcel.readInt() // consume the marker written by writeToParcel
                return None
            }

            override fun newArray(size: Int): Array<None?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class FileDeleted(override val requestKey: String) : SelectFileResult(requestKey) {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(requestKey)
        }

        companion object CREATOR : Parcelable.Creator<FileDeleted> {
            override fun createFromParcel(parcel: Parcel): FileDeleted {
                // The !! throws if this parcel position holds a null string. A parcel written by
                // writeToParcel never does, because requestKey is non-null.
                return FileDeleted(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FileDeleted?> {
                return arrayOfNulls(size)
            }
        }
    }
}
