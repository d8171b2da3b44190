/*
 * Contract for the on-device message store. Every one-shot call reports failure as a RequestResult
 * rather than by throwing. observeMessages gives a Flow that re-emits a room's message list.
 */
package com.prilebex.i_messages.repository.data_source.local

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.messages.Message
import kotlinx.coroutines.flow.Flow

interface LocalMessagesSource {

    suspend fun loadAllMessages(
        chatRoomId: String,
    ): RequestResult<List<Message>>

    /**
     * Success with null means the room has no stored message.
     */
    suspend fun getMostRecentMessage(
        chatRoomId: String,
    ): RequestResult<Message?>

    suspend fun saveMessages(messages: List<Message>): RequestResult<Unit>

    suspend fun observeMessages(roomId: String): Flow<RequestResult<List<Message>>>

    suspend fun loadMessagesByIsd(
        roomId: String,
        ids: List<String>,
    ): RequestResult<List<Message>>

    suspend fun removeMessages(
        ids: List<String>,
    ): RequestResult<Unit>

}
