package com.prilebex.i_messages

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.messages.Message
import kotlinx.coroutines.flow.FlowCollector

/**
 * Same local emission as loadInitialMessagesFrom's first step, without any remote request.
 */
internal suspend fun MessagesInteractor.emitLocalMessages(
    collector: FlowCollector<RequestResult<List<Message>>>,
    chatRoomId: String
) = collector.emit(loadAllLocalMessagesAndMatchWithContacts(chatRoomId))
