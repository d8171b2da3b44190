/*
 * Bundles a message id, chat room id, attachment and notification type into one upload record,
 * with a blank instance that callers can detect through isEmpty.
 */
package com.prilebex.skylex_app.features.file_upload.data

import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.notification.NotificationType

data class UploadData(
    val messageId: String,
    val chatRoomId: String,
    val attachment: MessageAttachment,
    val notificationType: NotificationType
) {
    /**
     * Checks only the two ids and ignores the attachment and notification type, so the value built
     * by empty() reports true.
     */
    fun isEmpty(): Boolean {
        return messageId.isEmpty() && chatRoomId.isEmpty()
    }

    companion object {
        fun empty(): UploadData {
            return UploadData(
                "",
                "",
                MessageAttachment(
                    "",
                    0L,
                    AttachmentType.UnknownType(""),
                    "",
                    ""
                ),
                NotificationType.Default
            )
        }
    }
}
