package com.prilebex.i_messages

import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.messages.Message
import com.prilebex.domain.notification.NotificationType

suspend fun MessagesInteractor.sendUploadingMessageToRepository(
    message: Message,
    chatRoom: ChatRoom,
    notificationType: NotificationType
) {
    repository.saveLocalMessages(
        listOf(
            message
        )
    )
    // Only the first attachment starts an upload. A message without attachments is saved locally
    // and nothing is uploaded.
    message.attachments.firstOrNull()?.let {
        featureRequest.startFileUploading(
            chatRoom.roomId,
            message.id,
            it,
            notificationType
        )
    }
}
