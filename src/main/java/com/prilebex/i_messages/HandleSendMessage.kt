package com.prilebex.i_messages

import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.messages.Message
import com.prilebex.domain.notification.NotificationType
import com.prilebex.domain.user.UserInfo

private suspend fun MessagesInteractor.handleSendMessage(
    message: Message,
    userInfo: UserInfo,
    notText: String,
    roomInfo: ChatRoom,
    origin: NotificationType
) {
    sendNotification(
        userInfo,
        notText,
        roomInfo,
        message.msgTime.milliseconds,
        origin
    )

    // Preview uses the message text. The notification goes first, so if it throws, this update
    // never runs.
    featureRequest.updateChatRoomInfo(
        roomInfo.roomId,
        roomInfo.users,
        message.msgTime,
        message.text,
        message.type,
        1
    )
}
