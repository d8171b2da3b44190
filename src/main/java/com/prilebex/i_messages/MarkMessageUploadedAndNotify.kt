package com.prilebex.i_messages

import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.messages.Message
import com.prilebex.domain.notification.NotificationType

/**
 * Passes every argument unchanged, in the same order, to onMessageMarkUploaded; nothing else
 * happens here.
 */
internal suspend fun MessagesInteractor.markMessageUploadedAndNotify(
    savedLocalMessage: Message,
    chatRoomId: String,
    oldFileAttachment: MessageAttachment,
    downloadUrl: String,
    type: NotificationType
) {
    onMessageMarkUploaded(
        savedLocalMessage, chatRoomId, oldFileAttachment, downloadUrl, type
    )
}
