/*
 * Builds a MessageAttachment from a local file, storing its absolute path as both remote and local
 * path. The attachment type comes from the MIME type looked up for the lowercased file extension,
 * and audio files also get a duration read through the held Context.
 */
package com.prilebex.i_messages.data

import android.content.Context
import android.webkit.MimeTypeMap
import com.prilebex.base.utils.file.FileUtils
import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.attachments.MessageAttachment
import java.io.File

class MessageAttachmentFactory(private val context: Context) {
    fun createMessageAttachment(file: File): MessageAttachment {
        return MessageAttachment(
            name = file.name,
            size = file.length(),
            type = getAttachmentType(file),
            remotePath = file.absolutePath,
            localPath = file.absolutePath
        )
    }

    private fun getAttachmentType(file: File): AttachmentType {
        val fileExtension = file.extension.lowercase()
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
        return when {
            mimeType == null -> AttachmentType.UnknownType("*/*")
            mimeType.startsWith("image") -> {
                AttachmentType.ImageType(mimeType)
            }

            mimeType.startsWith("audio") -> {
                val audioDuration = FileUtils.getMediaDuration(context, file)
                AttachmentType.AudioType(mimeType, audioDuration)
            }

            else -> {
                // Any other known MIME type, such as "application/pdf" for a .pdf file, becomes a
                // generic FileType.
                AttachmentType.FileType(mimeType)
            }
        }
    }
}
