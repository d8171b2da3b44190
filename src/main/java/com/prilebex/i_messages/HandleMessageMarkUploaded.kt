package com.prilebex.i_messages

import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.messages.Message
import com.prilebex.domain.notification.NotificationType

private suspend fun MessagesInteractor.handleMessageMarkUploaded(
    roomInfo: ChatRoom?,
    attachment: MessageAttachment,
    message: Message,
    origin: NotificationType,
    remoteMessageId: String
) {
    // A null room info skips both the notification and the room update.
    roomInfo?.let {
        val userInfo = featureRequest.userInfo
        val notText = featureRequest.fileSentPushMessage(attachment.type)

        sendNotification(
            userInfo,
            notText,
            it,
            message.msgTime.milliseconds,
            origin
        )

        // Keyed by remoteMessageId rather than a room id; the preview text depends on the
        // attachment type, not the message text.
        featureRequest.updateChatRoomInfo(
            remoteMessageId,
            it.users,
            message.msgTime,
            featureRequest.getFileSentChatRoomText(attachment.type),
            message.type,
            1
        )
    }
}
