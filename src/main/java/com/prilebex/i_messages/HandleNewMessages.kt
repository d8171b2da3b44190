package com.prilebex.i_messages

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.messages.MessageUpdateInfo
import com.prilebex.i_messages.response.RemoteMessageData
import kotlinx.coroutines.channels.ProducerScope

private suspend fun MessagesInteractor.handleNewMessages(
    result: RequestResult<List<RemoteMessageData>>,
    remoteRepoRoomId: String,
    scope: ProducerScope<RequestResult<List<MessageUpdateInfo>>>,
    currentUserId: String
) {
    // Failed or empty results return before anything is marked read or the unread count is reset.
    if (result !is RequestResult.Success || result.data.isEmpty()) return

    onNewMessages(result.data, remoteRepoRoomId, scope)

    // Runs after the messages are handed to the scope.
    messagesManager.markNewMessagesRead(result.data, remoteRepoRoomId, currentUserId)

    featureRequest.updateRoomUnreadMsgsCount(0, remoteRepoRoomId)
}
