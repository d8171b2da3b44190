/*
 * Contract for the server-side message source. Loads and saves return domain Message objects, but
 * the three observe streams yield raw RemoteMessageData, so callers must map them. New, updated
 * and deleted messages arrive on separate flows.
 */
package com.prilebex.i_messages.repository.data_source.remote

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.messages.Message
import com.prilebex.i_messages.request.LastMessageTimeRequest
import com.prilebex.i_messages.request.SendMessageRequest
import com.prilebex.i_messages.response.RemoteMessageData
import kotlinx.coroutines.flow.Flow

interface RemoteMessagesSource {

    suspend fun loadAllMessages(
        chatRoomId: String,
        userId: String,
    ): RequestResult<List<Message>>

    /**
     * Incremental fetch: lastLocalMessageTime marks the point after which messages are requested,
     * so a caller can combine it with the most recent locally stored message.
     */
    suspend fun loadMessagesSince(
        chatRoomId: String,
        lastLocalMessageTime: LastMessageTimeRequest,
        userId: String,
    ): RequestResult<List<Message>>

    suspend fun markMessagesRead(
        roomId: String,
        messagesIds: List<String>
    ): RequestResult<Unit>

    /**
     * Sends a SendMessageRequest and returns the resulting Message as a Message.
     */
    suspend fun saveMessage(
        message: SendMessageRequest,
    ): RequestResult<Message>

    suspend fun removeMessages(
        roomId: String,
        ids: List<String>,
    ): RequestResult<Unit>

    suspend fun observeUpdatedMessages(
        roomId: String,
        userId: String,
    ): Flow<RequestResult<List<RemoteMessageData>>>

    suspend fun observeDeletedMessages(
        roomId: String,
        userId: String,
    ): Flow<RequestResult<List<RemoteMessageData>>>

    suspend fun observeMessages(
        roomId: String,
        userId: String,
        lastMessageTime: LastMessageTimeRequest,
    ): Flow<RequestResult<List<RemoteMessageData>>>

    /**
     * Takes the room, the message id and the attachments for that message.
     */
    suspend fun markMessageUploaded(
        roomId: String,
        messageId: String,
        attachments: List<MessageAttachment>,
    ): RequestResult<Unit>

}
