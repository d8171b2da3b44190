/*
 * Declares the message operations for a chat room, split between the local cache and the remote
 * store: initial and incremental loads, cache reads and writes, live streams of new, deleted and
 * updated messages, sending, read marks, removal and attachment upload marks. Every call suspends
 * and reports its outcome as a RequestResult, and the observe calls return a Flow of such results.
 */
package com.prilebex.i_messages.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.messages.Message
import com.prilebex.i_messages.request.LastMessageTimeRequest
import com.prilebex.i_messages.request.SendMessageRequest
import com.prilebex.i_messages.response.RemoteMessageData

import kotlinx.coroutines.flow.Flow

interface MessagesRepository {
    suspend fun loadInitialMessages(chatRoomId: String, userId: String): RequestResult<List<Message>>
    suspend fun loadInitialMessagesSince(chatRoomId: String, lastLocalMsgTime: LastMessageTimeRequest, userId: String): RequestResult<List<Message>>
    /**
     * The Message is nullable, so a Success can still carry no message and callers must check for
     * null.
     */
    suspend fun getMostRecentLocalMessage(chatRoomId: String): RequestResult<Message?>
    suspend fun saveLocalMessages(messages: List<Message>): RequestResult<Unit>
    suspend fun observeLocalMessages(roomId: String): Flow<RequestResult<List<Message>>>

    suspend fun loadAllLocalMessages(chatRoomId: String): RequestResult<List<Message>>
    suspend fun getLocalMessagesByIds(roomId: String, messagesIsd: List<String>): RequestResult<List<Message>>
    suspend fun markMessagesRead(ids: List<String>, roomId: String): RequestResult<Unit>

    /**
     * Remote streams emit RemoteMessageData rather than Message.
     * MessagesMatchHelper.matchRemoteMessageDataAndContacts takes lists of this type to fill in
     * contact names.
     */
    suspend fun observeRemoteMessages(roomId: String, userId: String, lastMessageTime: LastMessageTimeRequest): Flow<RequestResult<List<RemoteMessageData>>>
    suspend fun observeDeletedMessages(roomId: String, userId: String): Flow<RequestResult<List<RemoteMessageData>>>
    suspend fun observeUpdatedMessages(roomId: String, userId: String): Flow<RequestResult<List<RemoteMessageData>>>

    suspend fun sendMessage(message: SendMessageRequest): RequestResult<Message>

    suspend fun removeLocalMessages(ids: List<String>): RequestResult<Unit>
    suspend fun removeRemoteMessages(roomId: String, ids: List<String>): RequestResult<Unit>

    suspend fun markMessageUploaded(
        roomId: String,
        messageId: String,
        attachments: List<MessageAttachment>
    ): RequestResult<Unit>
}
