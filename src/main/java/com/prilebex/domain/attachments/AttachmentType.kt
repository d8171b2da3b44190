/*
 * Sorts attachments into audio, image, file or unknown kinds by the prefix of their MIME type
 * string, and carries each kind through an Android Parcel. The companion's fromString is where a
 * raw type string is classified. The base-class helpers answer questions about the result by
 * checking the concrete subclass, so callers need not branch on it themselves. Each subclass
 * writes only its own fields and reads them back in the same order. Choosing the subclass on read
 * relies on the caller using writeParcelable/readParcelable, which record the class.
 */
package com.prilebex.domain.attachments

import android.os.Parcel
import android.os.Parcelable

sealed class AttachmentType(open val mimeType: String) :Parcelable {

    companion object {
        const val IMAGE_MIME = "image"
        const val AUDIO_MIME = "audio"
        const val VIDEO_MIME = "video"
        const val ANY_MIME = "*/*"

        fun fromString(type: String, duration: Long): AttachmentType {
            return when {
                type.isEmpty() -> UnknownType(ANY_MIME)
                type.startsWith(IMAGE_MIME) -> ImageType(type)
                type.startsWith(AUDIO_MIME) -> AudioType(type, duration)
                else -> FileType(type)
            }
        }
    }

    fun isVideo(): Boolean {
        // Videos have no subclass of their own because fromString files them under FileType, so
        // the video prefix has to be checked here on FileType.
        return this is FileType && mimeType.startsWith(VIDEO_MIME)
    }

    /**
     * Images and unknown types are excluded; only file and audio attachments count as
     * downloadable.
     */
    val canBeDownloaded: Boolean
        get() = this is FileType || this is AudioType

    /**
     * Non-audio attachments report 0 rather than null, so 0 cannot tell "no audio" from a
     * zero-length clip.
     */
    val audioDuration: Long
        get() = if (this is AudioType) this.duration else 0L

    data class AudioType(override val mimeType: String, val duration: Long) : AttachmentType(mimeType) {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(mimeType)
            // Duration follows the MIME string, and createFromParcel below reads them in that same
            // order.
            parcel.writeLong(duration)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<AudioType> {
            override fun createFromParcel(parcel: Parcel): AudioType {
                return AudioType(parcel.readString()!!, parcel.readLong())
            }

            override fun newArray(size: Int): Array<AudioType?> {
                return arrayOfNulls(size)
            }
        }

    }

    data class ImageType(override val mimeType: String) : AttachmentType(mimeType) {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(mimeType)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ImageType> {
            override fun createFromParcel(parcel: Parcel): ImageType {
                return ImageType(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ImageType?> {
                return arrayOfNulls(size)
            }
        }

    }

    data class FileType(override val mimeType: String) : AttachmentType(mimeType) {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(mimeType)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FileType> {
            override fun createFromParcel(parcel: Parcel): FileType {
                return FileType(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FileType?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class UnknownType(override val mimeType: String) : AttachmentType(mimeType) {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(mimeType)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<UnknownType> {
            override fun createFromParcel(parcel: Parcel): UnknownType {
                return UnknownType(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<UnknownType?> {
                return arrayOfNulls(size)
            }
        }
    }

}
