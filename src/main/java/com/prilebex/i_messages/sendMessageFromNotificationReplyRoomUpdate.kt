package com.prilebex.i_messages

import com.prilebex.base.utils.doOnSuccess
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.messages.Message
import com.prilebex.domain.notification.NotificationType
import com.prilebex.domain.user.UserInfo

/**
 * Sends the reply notification for the loaded room first, then updates the room's info with this
 * message's time, text and type.
 */
suspend fun MessagesInteractor.sendMessageFromNotificationReplyRoomUpdate(
    message: Message,
    roomId: String,
    sendUser: UserInfo,
    replyText: String,
    type: NotificationType
) {
    var room: ChatRoom? = null
    // room stays null unless this request succeeds.
    featureRequest.getRoomInfo(roomId)
        .doOnSuccess { room = it }
    // Nothing is sent when the room could not be loaded
    room?.let {
        sendNotificationFromReply(
            sendUser,
            replyText,
            it,
            message.msgTime.milliseconds,
            type
        )
        featureRequest.updateChatRoomInfo(
            roomId,
            it.users,
            message.msgTime,
            message.text,
            message.type,
            1
        )
    }
}
