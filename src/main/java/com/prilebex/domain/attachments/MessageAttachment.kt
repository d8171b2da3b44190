/*
 * Describes one message attachment: its name, byte size, classified type, and remote and local
 * paths. It can be parcelled, and it derives a file extension from the type's MIME string. The
 * nested AttachmentType is written with writeParcelable, so its concrete subclass is restored on
 * read.
 */
package com.prilebex.domain.attachments

import android.os.Parcel
import android.os.Parcelable

data class MessageAttachment(val name: String, val size: Long, val type: AttachmentType,
                             val remotePath: String, val localPath: String) : Parcelable {

    fun isImage(): Boolean {
        return type is AttachmentType.ImageType
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeLong(size)
        dest.writeParcelable(type, flags)
        dest.writeString(remotePath)
        dest.writeString(localPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    val extension: String?
        get() = createExtensionFromMimeType()

    companion object CREATOR : Parcelable.Creator<MessageAttachment> {
        override fun createFromParcel(parcel: Parcel): MessageAttachment {
            return MessageAttachment(
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readParcelable<AttachmentType>(MessageAttachment::class.java.classLoader)!!,
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MessageAttachment?> {
            return arrayOfNulls(size)
        }
    }

    private fun createExtensionFromMimeType(): String? {
        // Takes everything after the last slash. "image/jpeg" gives ".jpeg", while "audio" (no
        // slash) or "/x" (slash at index 0) gives null.
        val delimiterIndex = type.mimeType.lastIndexOf(
                "/")
        return if (delimiterIndex > 0) {
            "." + type.mimeType.substring(delimiterIndex + 1)
        } else null
    }

}
