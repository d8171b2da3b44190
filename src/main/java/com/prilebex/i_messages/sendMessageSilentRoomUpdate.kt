package com.prilebex.i_messages

import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.messages.Message

/**
 * Only the room's info is updated from the message; unlike the reply path, no notification is
 * sent.
 */
suspend fun MessagesInteractor.sendMessageSilentRoomUpdate(
    message: Message,
    room: ChatRoom
) {
    featureRequest.updateChatRoomInfo(
        room.roomId,
        room.users,
        message.msgTime,
        message.text,
        message.type,
        1
    )
}
