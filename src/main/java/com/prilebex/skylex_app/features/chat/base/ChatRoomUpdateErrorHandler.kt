package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom
import kotlinx.coroutines.flow.FlowCollector

/** No-op: ошибки подписки на обновления чат-комнаты игнорируются. */
internal class ChatRoomUpdateErrorHandler {
    /**
     * Emits nothing to the collector, so the error is swallowed and no item goes downstream.
     */
    suspend operator fun invoke(collector: FlowCollector<RequestResult<ChatRoom>>, e: Throwable) {}
}
