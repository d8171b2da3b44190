package com.prilebex.i_messages

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.messages.Message

internal suspend fun MessagesInteractor.markLocalMessagesRead(
    unreadMessages: List<Message>,
    chatRoomId: String,
    currentUserId: String
): RequestResult<Unit> {
    // Local save comes first; the unread count is always reset to 0, whatever the list size.
    repository.saveLocalMessages(unreadMessages)
    messagesManager.markMessagesRead(unreadMessages, chatRoomId, currentUserId)
    return featureRequest.updateRoomUnreadMsgsCount(0, chatRoomId)
}
