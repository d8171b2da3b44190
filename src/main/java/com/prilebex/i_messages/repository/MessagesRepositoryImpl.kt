/*
 * Implements MessagesRepository by forwarding each call to exactly one of two sources. Loads,
 * sends, the streams of new, deleted and updated messages, read marks, remote removal and upload
 * marks go to remoteSource. Cache reads, writes, local observation and local removal go to
 * localSource. No method touches both sources, and results are handed back as the source returns
 * them. Any copying from remote to local, such as saving what loadInitialMessages returns through
 * saveLocalMessages, is therefore up to the caller.
 */
package com.prilebex.i_messages.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.messages.Message
import com.prilebex.i_messages.repository.data_source.local.LocalMessagesSource
import com.prilebex.i_messages.repository.data_source.remote.RemoteMessagesSource
import com.prilebex.i_messages.request.LastMessageTimeRequest
import com.prilebex.i_messages.request.SendMessageRequest
import com.prilebex.i_messages.response.RemoteMessageData

import kotlinx.coroutines.flow.Flow

/*
*  Coordinates remote and local message data sources.
*/
class MessagesRepositoryImpl(
    private val remoteSource: RemoteMessagesSource,
    private val localSource: LocalMessagesSource,
) : MessagesRepository {

    /**
     * Fetches the whole room history from the remote side. The local cache is neither read nor
     * filled here.
     */
    override suspend fun loadInitialMessages(
        chatRoomId: String,
        userId: String
    ): RequestResult<List<Message>> {
        return remoteSource.loadAllMessages(chatRoomId, userId)
    }

    /**
     * Passes arguments by name. The parameter lastLocalMsgTime becomes lastLocalMessageTime on the
     * remote source.
     */
    override suspend fun loadInitialMessagesSince(
        chatRoomId: String,
        lastLocalMsgTime: LastMessageTimeRequest,
        userId: String
    ): RequestResult<List<Message>> {
        return remoteSource.loadMessagesSince(
            chatRoomId = chatRoomId,
            lastLocalMessageTime = lastLocalMsgTime,
            userId = userId,
        )
    }

    override suspend fun getMostRecentLocalMessage(
        chatRoomId: String
    ): RequestResult<Message?> {
        return localSource.getMostRecentMessage(chatRoomId)
    }

    //caching messages
    override suspend fun saveLocalMessages(
        messages: List<Message>
    ): RequestResult<Unit> {
        return localSource.saveMessages(messages)
    }

    override suspend fun observeLocalMessages(
        roomId: String
    ): Flow<RequestResult<List<Message>>> {
        return localSource.observeMessages(roomId)
    }

    override suspend fun observeRemoteMessages(
        roomId: String,
        userId: String,
        lastMessageTime: LastMessageTimeRequest
    ): Flow<RequestResult<List<RemoteMessageData>>> {
        return remoteSource.observeMessages(roomId, userId, lastMessageTime)
    }

    override suspend fun observeDeletedMessages(
        roomId: String,
        userId: String
    ): Flow<RequestResult<List<RemoteMessageData>>> {
        return remoteSource.observeDeletedMessages(roomId, userId)
    }

    override suspend fun observeUpdatedMessages(
        roomId: String,
        userId: String
    ): Flow<RequestResult<List<RemoteMessageData>>> {
        return remoteSource.observeUpdatedMessages(roomId, userId)
    }

    override suspend fun loadAllLocalMessages(
        chatRoomId: String
    ): RequestResult<List<Message>> {
        return localSource.loadAllMessages(chatRoomId)
    }

    override suspend fun getLocalMessagesByIds(roomId: String, messagesIsd: List<String>): RequestResult<List<Message>> {
        return localSource.loadMessagesByIsd(roomId,messagesIsd)
    }

    /**
     * Returns the Message that the remote source gives back, not the request itself. Nothing is
     * written to the local cache here.
     */
    override suspend fun sendMessage(
        message: SendMessageRequest
    ): RequestResult<Message> {
        //send to remote DB
        return remoteSource.saveMessage(message)
    }

    /**
     * The argument order flips at this call: the interface takes ids first, while
     * remoteSource.markMessagesRead takes roomId first.
     */
    override suspend fun markMessagesRead(
        ids: List<String>,
        roomId: String
    ): RequestResult<Unit> {
        return remoteSource.markMessagesRead(roomId, ids)
    }

    /**
     * Takes no room id, unlike removeRemoteMessages, so local removal goes by message ids alone.
     */
    override suspend fun removeLocalMessages(
        ids: List<String>
    ): RequestResult<Unit> {
        return localSource.removeMessages(ids)
    }

    override suspend fun removeRemoteMessages(
        roomId: String,
        ids: List<String>
    ): RequestResult<Unit> {
        return remoteSource.removeMessages(roomId, ids)
    }

    /**
     * Only the remote record receives the attachment list. Any cached copy of the message stays as
     * it is.
     */
    override suspend fun markMessageUploaded(
        roomId: String,
        messageId: String,
        attachments: List<MessageAttachment>
    ): RequestResult<Unit> {
        return remoteSource.markMessageUploaded(roomId, messageId, attachments)
    }

}
