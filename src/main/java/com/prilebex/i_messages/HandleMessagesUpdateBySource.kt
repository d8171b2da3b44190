package com.prilebex.i_messages

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.messages.MessageUpdateInfo
import com.prilebex.i_messages.response.RemoteMessageData
import kotlinx.coroutines.channels.ProducerScope

private suspend fun MessagesInteractor.handleMessagesUpdateBySource(
    result: RequestResult<List<RemoteMessageData>>,
    remoteRepoRoomId: String,
    scope: ProducerScope<RequestResult<List<MessageUpdateInfo>>>
) {
    // Failures and empty successes are dropped silently, so nothing reaches the scope for them.
    if (result is RequestResult.Success && result.data.isNotEmpty()) {
        onNewMessages(result.data, remoteRepoRoomId, scope)
    }
}
