package com.prilebex.i_messages

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.messages.Message
import com.prilebex.i_messages.request.LastMessageTimeRequest
import kotlinx.coroutines.flow.FlowCollector

// With a known last message, local messages are emitted first and only newer ones are requested.
internal suspend fun MessagesInteractor.loadInitialMessagesFrom(
    lastMessage: Message?,
    chatRoomId: String,
    currentUserId: String,
    collector: FlowCollector<RequestResult<List<Message>>>
): RequestResult<List<Message>> = lastMessage?.run {
    // Emitted before the remote request starts, so the collector gets local messages first.
    collector.emit(loadAllLocalMessagesAndMatchWithContacts(chatRoomId))
    // Runs only with a non-null lastMessage; otherwise the full initial set loads without local
    // emission.
    repository.loadInitialMessagesSince(
        chatRoomId, LastMessageTimeRequest(msgTime.seconds, msgTime.nanoSeconds), currentUserId
    )
} ?: repository.loadInitialMessages(chatRoomId, currentUserId)
