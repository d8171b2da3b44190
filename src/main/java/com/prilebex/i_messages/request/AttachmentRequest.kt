/*
 * Turns a domain MessageAttachment into a flat request holding its name, size, MIME type, local
 * path and duration. The MIME type is read from the attachment's type.
 */
package com.prilebex.i_messages.request

import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.attachments.MessageAttachment

data class AttachmentRequest(
    val name : String,
    val size : Long,
    val mimeType : String,
    val path : String,
    val duration : Long,
){
    companion object {
        /**
         * Non-audio attachments get a duration of 0.
         */
        fun fromMessageAttachment(attachment: MessageAttachment) : AttachmentRequest {
            return AttachmentRequest(
                attachment.name,
                attachment.size,
                attachment.type.mimeType,
                attachment.localPath,
                // only audio attachments carry a duration
                (attachment.type as? AttachmentType.AudioType)?.duration ?: 0
            )
        }
    }

}
