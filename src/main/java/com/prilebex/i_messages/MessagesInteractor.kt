/*
 * Keeps one chat room's messages in step between the repository's local and remote stores, a
 * new-messages manager that holds time bounds and counts, and a feature bridge for the user, room
 * info, notifications and uploads. The initial load emits local messages, hands the remote batch
 * to the manager, then emits local again and marks incoming messages read. The observe methods
 * wrap remote sources in channelFlows, match each batch with contacts and forward it through the
 * manager. Each send path calls repository.sendMessage and acts only on Success. A file message is
 * saved as uploading, then completed later by markMessageUploaded.
 */
package com.prilebex.i_messages

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.doOnSuccess
import com.prilebex.base.utils.map
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.MessageStatus
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.messages.MessageUpdateInfo
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.domain.notification.NotificationType
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_messages.data.MessageAttachmentFactory
import com.prilebex.i_messages.data.NewMessagesManager
import com.prilebex.i_messages.helper.MessagesMatchHelper
import com.prilebex.i_messages.repository.MessagesRepository
import com.prilebex.i_messages.request.LastMessageTimeRequest
import com.prilebex.i_messages.request.SendMessageRequest
import com.prilebex.i_messages.response.ActionType
import com.prilebex.i_messages.response.RemoteMessageData
import java.io.File
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Holds no mutable state of its own. Time bounds and new-message counts live in messagesManager,
 * and room fields, user identity, notifications and uploads go through featureRequest.
 */
class MessagesInteractor(
    private val repository: MessagesRepository,
    private val messagesManager: NewMessagesManager,
    private val featureRequest: MessagesFeatureRequest,
    private val messageAttachmentFactory: MessageAttachmentFactory,
    private val messagesMatchHelper: MessagesMatchHelper
) {

    /**
     * Read from featureRequest on every call instead of being stored, so each flow and send uses
     * the id reported at that moment.
     */
    private fun getCurrentUserId(): String = featureRequest.getCurrentUserId()

    /**
     * This can emit twice. The first emission is the local messages, shown before any network
     * work, when the room has a newest local message. The second is every local message, after the
     * remote batch has been handed to the manager.
     */
    suspend fun loadInitialMessages(chatRoomId: String): Flow<RequestResult<List<Message>>> =
        flow {
            // Read once per collection. The same id goes into the remote request and is used below
            // to pick out the incoming unread messages.
            val currentUserId = getCurrentUserId()

            // A failed lookup also yields null (see getLastMessage), so the load then fetches the
            // full initial batch instead of only newer messages.
            val lastLocalMessage = getLastMessage(chatRoomId)

            // Both doOnSuccess steps run only on Success; on Error the manager is untouched, but
            // local messages are still emitted below. Example: remote times t5, t9, t7 pass min t5
            // and max t9. An empty batch passes null for both, since minOfOrNull and maxOfOrNull
            // return null on an empty list.
            loadInitialMessagesFrom(lastLocalMessage, chatRoomId, currentUserId, this)
                .doOnSuccess { newRemoteMessages ->
                    messagesManager.setMinLastMessageTimeFromRemote(
                        newRemoteMessages.minOfOrNull { it.msgTime }
                    )
                    messagesManager.setMaxLastMessageTimeFromRemote(
                        newRemoteMessages.maxOfOrNull { it.msgTime }
                    )
                }.doOnSuccess { remoteMessages ->
                    // Handed on as updates, so attachments already downloaded keep their local path.
                    messagesManager.onNewMessages(
                        chatRoomId,
                        remoteMessages.map { RemoteMessageData(it, ActionType.Updated) }
                    )
                }
            // Runs after the manager call, and runs even when the remote load failed.
            emitLocalMessages(this, chatRoomId)
            // The chat is open, so its loaded incoming messages are read now.
            repository.loadAllLocalMessages(chatRoomId).doOnSuccess { messages ->
                val unread = messages.filter { it.sender.id != currentUserId && it.status !is MessageStatus.Read }
                // Messages are saved with the status they have, then marked read through the
                // manager. The room's unread count is set to 0 even when the list is empty, and
                // the result is not emitted.
                markLocalMessagesRead(unread, chatRoomId, currentUserId)
            }
        }

    suspend fun removeMessage(
        chatRoomId: String,
        messageId: String
    ): RequestResult<Unit> {
        // Local removal and the room update happen only after the remote removal succeeds. On
        // Error the local copy stays and the Error is returned.
        return repository.removeRemoteMessages(chatRoomId, listOf(messageId))
            .doOnSuccess {
                handleRemoveMessage(messageId, chatRoomId)
            }
    }

    suspend fun observeNewMessages(roomId: String): Flow<RequestResult<List<MessageUpdateInfo>>> =
        channelFlow {

            val currentUserId = getCurrentUserId()

            // With no local message, or a failed lookup, the request starts from seconds 0 and
            // nanoseconds 0.
            val lastMessageTime = getLastMessage(roomId)?.msgTime
            val lastMessageTimeRequest = LastMessageTimeRequest(
                seconds = lastMessageTime?.seconds ?: 0L,
                nanoseconds = lastMessageTime?.nanoSeconds ?: 0
            )

            val newMessagesFlow = repository.observeRemoteMessages(
                roomId,
                currentUserId,
                lastMessageTimeRequest
            )

            // The collection is launched in the channelFlow scope, so the returned flow stays open
            // as long as the remote source keeps emitting. Failed and empty results are not forwarded
            // to the collector.
            newMessagesFlow.matchRemoteMessageListWithContacts().onEach { remoteMessagesList ->
                handleNewMessages(remoteMessagesList, roomId, this, currentUserId)
            }.launchIn(this)
        }

    /**
     * currentUserId is read when this function is called, not when the flow is collected.
     * observeNewMessages reads it inside its channelFlow.
     */
    suspend fun observeDeletedMessages(roomId: String): Flow<RequestResult<List<MessageUpdateInfo>>> {
        val currentUserId = getCurrentUserId()
        val deletedMessagesFlow = repository.observeDeletedMessages(roomId, currentUserId)

        return observeMessagesUpdateBySource(roomId, deletedMessagesFlow)
    }

    /**
     * Goes the same way as deletions. Unlike observeNewMessages, these batches are not marked read
     * and the room's unread count is not reset.
     */
    suspend fun observeUpdatedMessages(roomId: String): Flow<RequestResult<List<MessageUpdateInfo>>> {
        val currentUserId = getCurrentUserId()
        val updatesMessagesFlow =
            repository.observeUpdatedMessages(roomId, currentUserId)

        return observeMessagesUpdateBySource(roomId, updatesMessagesFlow)
    }

    /**
     * Everything after the send runs only on Success: one new message is counted, the room's last
     * fields are set with unreadCount 1, the other users are notified and the max time is handed
     * on. On Error the Error is returned and nothing else happens.
     */
    suspend fun sendMessage(
        chatRoom: ChatRoom,
        message: String,
        messageType: MessageType,
        notificationType: NotificationType,
        replyMessage: ReplyMessage?
    ): RequestResult<Message> {
        val user = featureRequest.getUserInfo()

        val newMessageRequest = SendMessageRequest(
            roomId = chatRoom.roomId,
            message = message,
            sender = MessageSender(
                user.id,
                user.fullName
            ),
            currentUserId = user.id,
            status = MessageStatus.Sent,
            type = messageType,
            replyMessage = replyMessage
        )

        val sendMessageResult = repository.sendMessage(newMessageRequest)

        return sendMessageResult.doOnSuccess { sentMessage ->

            messagesManager.setNewMessagesAdded(chatRoom.roomId, 1)

            // The sender is left out of the notification's room. The room update below still gets
            // the full user list.
            val otherUsers = chatRoom.users.filter { it.id != user.id }

            // The preview uses the message argument, while sendMessageSilent uses
            // sentMessage.text.
            featureRequest.updateAllFieldsChatRoomInfo(
                roomId = chatRoom.roomId,
                roomUsers = chatRoom.users,
                lastMessageTime = sentMessage.msgTime,
                lastMessageText = message,
                lastMessageType = sentMessage.type,
                unreadCount = 1
            )

            // Only the seconds part of msgTime is sent; nanoseconds are dropped.
            sendNotification(
                sender = user,
                message = message,
                chatRoom = chatRoom.copy(
                    users = otherUsers
                ),
                msgTime = sentMessage.msgTime.seconds,
                notificationType = notificationType
            )

            // Comes last, after the room update and the notification, and hands the sent message's
            // time to the manager's max bound.
            messagesManager.acceptMaxLastMessageTime(sentMessage.msgTime)
        }
    }

    /**
     * Takes only a room id, so the ChatRoom needed for the notification and the room update is
     * fetched after a successful send.
     */
    suspend fun sendMessageFromNotificationReply(
        roomId: String,
        message: String,
        messageType: MessageType,
        notificationType: NotificationType,
        replyMessage: ReplyMessage?
    ): RequestResult<Message> {
        val user = featureRequest.getUserInfo()

        val newMessageRequest = SendMessageRequest(
            roomId = roomId,
            message = message,
            sender = MessageSender(
                id = user.id,
                name = user.fullName
            ),
            currentUserId = user.id,
            status = MessageStatus.Sent,
            type = messageType,
            replyMessage = replyMessage
        )

        val sendMessageResult = repository.sendMessage(newMessageRequest)

        // The room is fetched here to address the notification and to update its last-message
        // fields.
        return sendMessageResult.doOnSuccess { sentMessage ->

            messagesManager.setNewMessagesAdded(roomId, 1)

            // This fetch happens only inside the send's doOnSuccess, so a failed send makes no
            // room request.
            val getResult =
                featureRequest.getRoomInfo(roomId)

            // If the room fetch fails or returns null, no notification is sent and the room is not
            // updated. The max time bound is still applied.
            getResult.doOnSuccess { chatRoom ->
                if (chatRoom != null) {
                    val otherUsers = chatRoom.users.filter { it.id != user.id }
                    sendNotificationFromReply(
                        sender = user,
                        message = message,
                        chatRoom = chatRoom.copy(
                            users = otherUsers
                        ),
                        msgTime = sentMessage.msgTime.seconds,
                        notificationType = notificationType
                    )
                    // Uses updateChatRoomInfo with sentMessage.text, while sendMessage uses
                    // updateAllFieldsChatRoomInfo with the message argument.
                    featureRequest.updateChatRoomInfo(
                        roomId,
                        chatRoom.users,
                        sentMessage.msgTime,
                        sentMessage.text,
                        sentMessage.type,
                        1
                    )
                }
            }

            messagesManager.acceptMaxLastMessageTime(sentMessage.msgTime)
        }
    }

    /**
     * No notification, no setNewMessagesAdded and no reply message, but the room still gets
     * unreadCount 1 and the max time is still handed on.
     */
    suspend fun sendMessageSilent(
        chatRoom: ChatRoom,
        message: String,
        messageType: MessageType
    ): RequestResult<Message> {
        val user = featureRequest.getUserInfo()

        val newMessageRequest = SendMessageRequest(
            roomId = chatRoom.roomId,
            message = message,
            sender = MessageSender(
                user.id, user.fullName
            ),
            currentUserId = user.id,
            status = MessageStatus.Sent,
            type = messageType
        )

        val sendMessageResult = repository.sendMessage(newMessageRequest)

        return sendMessageResult.doOnSuccess { sentMessage ->

            featureRequest.updateAllFieldsChatRoomInfo(
                roomId = chatRoom.roomId,
                roomUsers = chatRoom.users,
                lastMessageTime = sentMessage.msgTime,
                lastMessageText = sentMessage.text,
                lastMessageType = sentMessage.type,
                unreadCount = 1
            )

            messagesManager.acceptMaxLastMessageTime(sentMessage.msgTime)
        }
    }

    /**
     * Creates the message with Uploading status, empty text and one attachment built from the
     * file. The push is sent later by markMessageUploaded, once the upload is done.
     */
    suspend fun sendUploadingMessage(
        chatRoom: ChatRoom,
        fileToUpload: File,
        notificationType: NotificationType,
        replyMessage: ReplyMessage?,
    ): RequestResult<Message> {

        val user = featureRequest.getUserInfo()

        val newMessageRequest = SendMessageRequest(
            roomId = chatRoom.roomId,
            message = "",
            sender = MessageSender(
                user.id, user.fullName
            ),
            currentUserId = user.id,
            status = MessageStatus.Uploading,
            type = MessageType.Default,
            attachments = listOf(
                messageAttachmentFactory.createMessageAttachment(fileToUpload)
            ),
            replyMessage = replyMessage
        )

        // On Error nothing is saved locally and no upload starts.
        val sendMessageResult = repository.sendMessage(newMessageRequest)

        return sendMessageResult.doOnSuccess { sentMessage ->

            messagesManager.setNewMessagesAdded(chatRoom.roomId, 1)

            // Saved locally at once, so the uploading message shows before the upload starts.
            sendUploadingMessageToRepository(sentMessage, chatRoom, notificationType)

            // The room preview shows fixed text instead of the message body, because the body is
            // empty. The unread count and the push wait for the upload to finish.
            featureRequest.updateAllFieldsChatRoomInfo(
                roomId = chatRoom.roomId,
                roomUsers = chatRoom.users,
                lastMessageTime = sentMessage.msgTime,
                lastMessageText = "File was uploaded.",
                lastMessageType = sentMessage.type,
                unreadCount = null
            )

            messagesManager.acceptMaxLastMessageTime(sentMessage.msgTime)
        }
    }

    /**
     * Needs the message stored locally with at least one attachment. A failed lookup, a missing
     * message or a missing attachment each return Success(Unit) with no remote call, so the caller
     * sees the same result as a real success.
     */
    suspend fun markMessageUploaded(
        chatRoomId: String,
        messageId: String,
        remoteUrl: String,
        notificationType: NotificationType
    ): RequestResult<Unit> {

        val messagesList = repository.getLocalMessagesByIds(chatRoomId, listOf(messageId))
        // The cast below relies on RequestResult having only Error and Success, as the exhaustive
        // when in getLastMessage also needs.
        if (messagesList is RequestResult.Error) return RequestResult.Success(Unit)

        val messageToUpload =
            (messagesList as RequestResult.Success).data.firstOrNull() ?: return RequestResult.Success(
                Unit
            )
        val messageAttachment =
            messageToUpload.attachments.firstOrNull() ?: return RequestResult.Success(Unit)

        // Only the first attachment is kept. On the remote side, both remotePath and localPath
        // are set to the uploaded URL.
        val markUploadedResult = repository.markMessageUploaded(
            roomId = chatRoomId,
            messageId = messageToUpload.id,
            attachments = listOf(
                messageAttachment.copy(
                    remotePath = remoteUrl,
                    localPath = remoteUrl
                )
            )
        )

        // The local save, notification and room update run only when the remote mark succeeds. On
        // Error the local message keeps its Uploading status.
        return markUploadedResult.doOnSuccess {
            onMessageMarkUploaded(
                message = messageToUpload,
                chatRoomId = chatRoomId,
                attachment = messageAttachment,
                remoteUrl = remoteUrl,
                notificationType = notificationType
            )
        }
    }

    /**
     * Changes only the local copy; the remote record is not touched. Status becomes Sent and the
     * first attachment gets the downloaded path, while any other attachments are dropped. It
     * returns early in the same ways as markMessageUploaded.
     */
    suspend fun markMessageDownloaded(
        chatRoomId: String,
        messageId: String,
        localPath: String
    ): RequestResult<Unit> {
        val messagesList =
            repository.getLocalMessagesByIds(chatRoomId, listOf(messageId))

        if (messagesList is RequestResult.Error) return RequestResult.Success(Unit)

        val messageToUpload =
            (messagesList as RequestResult.Success).data.firstOrNull()
                ?: return RequestResult.Success(Unit)
        val messageAttachment =
            messageToUpload.attachments.firstOrNull() ?: return RequestResult.Success(Unit)

        val newMessagesToUpdate = listOf(
            messageToUpload.copy(
                status = MessageStatus.Sent,
                attachments = listOf(
                    messageAttachment.copy(
                        localPath = localPath
                    )
                )
            )
        )

        // The local save's result is returned as this call's result.
        return repository.saveLocalMessages(newMessagesToUpdate)
    }

    private suspend fun onNewMessages(
        messages: List<RemoteMessageData>,
        roomId: String,
        producerScope: ProducerScope<RequestResult<List<MessageUpdateInfo>>>,
    ) {
        // The manager handles the batch before anything is sent, so it sees the batch even if the
        // collector is slow.
        val onNewMessages = messagesManager.onNewMessages(roomId, messages)

        // send suspends while the channel buffer is full. Each non-failed batch becomes one Success
        // emission of the update infos the manager reports.
        producerScope.send(RequestResult.Success(onNewMessages))
    }

    /**
     * The source is collected in the channelFlow scope, so the returned flow stays open while the
     * source emits. Error and empty results are dropped in handleMessagesUpdateBySource.
     */
    private suspend fun observeMessagesUpdateBySource(
        roomId: String,
        messagesSource: Flow<RequestResult<List<RemoteMessageData>>>
    ): Flow<RequestResult<List<MessageUpdateInfo>>> = channelFlow {

        messagesSource.matchRemoteMessageListWithContacts()
            .onEach { result ->
                handleMessagesUpdateBySource(result, roomId, this)
            }
            .launchIn(this)
    }

    private fun Flow<RequestResult<List<RemoteMessageData>>>.matchRemoteMessageListWithContacts():
            Flow<RequestResult<List<RemoteMessageData>>> {
        // Each emitted result has its message list matched with contacts before it reaches the
        // handlers.
        return this.map { result ->
            result.mapResult { messages ->
                matchRemoteMessages(messages)
            }
        }
    }

    private suspend fun getLastMessage(
        roomId: String
    ): Message? {
        // Error becomes null, so callers cannot tell a failed lookup from a room with no local
        // messages.
        return when (val lastMessage = repository.getMostRecentLocalMessage(roomId)) {
            is RequestResult.Error -> {
                null
            }

            is RequestResult.Success -> {
                lastMessage.data
            }
        }
    }

    /**
     * Both lookups must succeed and return non-null values. The room is rewritten only when the
     * newest local message time differs from the stored lastMessageTime. The unread count is left
     * unchanged.
     */
    private suspend fun updateLastMessageAfterRemove(
        chatRoomId: String,
    ) {
        // Runs after the local delete, so the newest local message is the one that now comes
        // first. Example: the removed message was newest at t9 and the next is t7. The room still
        // holds t9, the times differ, and the room is rewritten with t7's fields. If an older
        // message was removed, the times match and nothing is written. If the room is now empty,
        // currentMessage is null and the preview keeps the deleted message.
        val currentMessagesResult = repository.getMostRecentLocalMessage(chatRoomId)
        val chatRoomInfoResult = featureRequest.getRoomInfo(chatRoomId)

        if (currentMessagesResult is RequestResult.Success && chatRoomInfoResult is RequestResult.Success) {

            val currentMessage = currentMessagesResult.data
            val currentChatRoom = chatRoomInfoResult.data

            if (currentMessage != null && currentChatRoom != null) {
                if (currentMessage.msgTime != currentChatRoom.lastMessageTime) {

                    featureRequest.updateAllFieldsChatRoomInfo(
                        roomId = chatRoomId,
                        roomUsers = currentChatRoom.users,
                        lastMessageTime = currentMessage.msgTime,
                        lastMessageText = currentMessage.text,
                        lastMessageType = currentMessage.type,
                        unreadCount = null
                    )
                }
            }
        }
    }

    /**
     * The local copy sets only remotePath, so it keeps the attachment's previous localPath.
     * This is unlike the remote record, where both fields hold the URL.
     */
    private suspend fun onMessageMarkUploaded(
        message: Message,
        chatRoomId: String,
        attachment: MessageAttachment,
        remoteUrl: String,
        notificationType: NotificationType
    ) {
        // Status becomes Sent. Only the first attachment is kept.
        val newLocalMessage = message.copy(
            status = MessageStatus.Sent,
            attachments = listOf(
                attachment.copy(
                    remotePath = remoteUrl
                )
            )
        )

        // The save result is not checked; the room fetch and notification go ahead either way.
        repository.saveLocalMessages(listOf(newLocalMessage))

        // Here the room is passed with all of its users, sender included. As on the send paths,
        // the notification gets a copy without the sender.
        featureRequest.getRoomInfo(chatRoomId).doOnSuccess { chatRoom ->
            handleMessageMarkUploaded(chatRoom, attachment, message, notificationType, chatRoomId)
        }
    }

    /**
     * Both emissions in loadInitialMessages use this same load and match.
     */
    private suspend fun loadAllLocalMessagesAndMatchWithContacts(
        chatRoomId: String
    ): RequestResult<List<Message>> {
        return repository.loadAllLocalMessages(chatRoomId).mapResult { localMessages ->
            matchLocalMessagesWithContacts(localMessages)
        }
    }

    /**
     * Forwards its arguments unchanged to featureRequest.sendNotification.
     */
    private suspend fun sendNotification(
        sender: UserInfo,
        message: String,
        chatRoom: ChatRoom,
        msgTime: Long,
        notificationType: NotificationType
    ) {
        featureRequest.sendNotification(
            sender,
            message,
            chatRoom,
            msgTime,
            notificationType
        )
    }

    /**
     * Its body is the same as sendNotification's.
     */
    private suspend fun sendNotificationFromReply(
        sender: UserInfo,
        message: String,
        chatRoom: ChatRoom,
        msgTime: Long,
        notificationType: NotificationType
    ) {
        featureRequest.sendNotification(
            sender,
            message,
            chatRoom,
            msgTime,
            notificationType
        )
    }

    private suspend fun matchLocalMessagesWithContacts(
        localMessages: List<Message>
    ): List<Message> = messagesMatchHelper.matchMessagesAndContacts(localMessages)

    private suspend fun matchRemoteMessages(
        remoteData: List<RemoteMessageData>
    ): List<RemoteMessageData> {
        return messagesMatchHelper.matchRemoteMessageDataAndContacts(remoteData)
    }

    /**
     * Emits the result whether it is Success or Error.
     */
    private suspend fun emitLocalMessages(
        collector: FlowCollector<RequestResult<List<Message>>>,
        chatRoomId: String
    ) = collector.emit(loadAllLocalMessagesAndMatchWithContacts(chatRoomId))

    // With a known last message, local messages are emitted first and only newer ones are requested.
    private suspend fun loadInitialMessagesFrom(
        lastMessage: Message?,
        chatRoomId: String,
        currentUserId: String,
        collector: FlowCollector<RequestResult<List<Message>>>
    ): RequestResult<List<Message>> = lastMessage?.run {
        // run returns the non-null request result, so the elvis branch is taken only when
        // lastMessage is null. That branch loads without any early emission.
        collector.emit(loadAllLocalMessagesAndMatchWithContacts(chatRoomId))
        // The newest local message's seconds and nanoseconds are passed as the since bound.
        repository.loadInitialMessagesSince(
            chatRoomId, LastMessageTimeRequest(msgTime.seconds, msgTime.nanoSeconds), currentUserId
        )
    } ?: repository.loadInitialMessages(chatRoomId, currentUserId)

    /**
     * Saves the list as given, has the manager mark it read, then sets the room's unread count to
     * 0. Only the count update's result is returned; the save result is ignored.
     */
    internal suspend fun markLocalMessagesRead(
        unreadMessages: List<Message>,
        chatRoomId: String,
        currentUserId: String
    ): RequestResult<Unit> {
        repository.saveLocalMessages(unreadMessages)
        messagesManager.markMessagesRead(unreadMessages, chatRoomId, currentUserId)
        return featureRequest.updateRoomUnreadMsgsCount(0, chatRoomId)
    }

    private suspend fun handleRemoveMessage(messageId: String, roomId: String) {
        // Deleted locally first, so that getMostRecentLocalMessage in the room update no longer
        // finds the removed message.
        repository.removeLocalMessages(listOf(messageId))

        updateLastMessageAfterRemove(roomId)
    }

    private suspend fun handleMessagesUpdateBySource(
        result: RequestResult<List<RemoteMessageData>>,
        remoteRepoRoomId: String,
        scope: ProducerScope<RequestResult<List<MessageUpdateInfo>>>
    ) {
        // Error results and empty lists are dropped without any emission.
        if (result is RequestResult.Success && result.data.isNotEmpty()) {
            onNewMessages(result.data, remoteRepoRoomId, scope)
        }
    }

    private suspend fun handleNewMessages(
        result: RequestResult<List<RemoteMessageData>>,
        remoteRepoRoomId: String,
        scope: ProducerScope<RequestResult<List<MessageUpdateInfo>>>,
        currentUserId: String
    ) {
        // Unlike the update and delete path, a new batch is also marked read and the room's unread
        // count is reset to 0. Both happen after the batch is sent downstream.
        if (result !is RequestResult.Success || result.data.isEmpty()) return

        onNewMessages(result.data, remoteRepoRoomId, scope)

        messagesManager.markNewMessagesRead(result.data, remoteRepoRoomId, currentUserId)

        featureRequest.updateRoomUnreadMsgsCount(0, remoteRepoRoomId)
    }

    private suspend fun sendUploadingMessageToRepository(
        message: Message,
        chatRoom: ChatRoom,
        notificationType: NotificationType
    ) {
        // Saved before the upload starts. markMessageUploaded later looks the message up locally
        // by id and returns early if it is not found.
        repository.saveLocalMessages(
            listOf(
                message
            )
        )
        // Only the first attachment is uploaded. sendUploadingMessage builds exactly one.
        message.attachments.firstOrNull()?.let {
            featureRequest.startFileUploading(
                chatRoom.roomId,
                message.id,
                it,
                notificationType
            )
        }
    }

    /**
     * A null room does nothing. Otherwise the push text and the preview text both come from the
     * attachment type. The user is fetched again, and unreadCount 1 is set here rather than at
     * send time.
     */
    private suspend fun handleMessageMarkUploaded(
        roomInfo: ChatRoom?,
        attachment: MessageAttachment,
        message: Message,
        origin: NotificationType,
        roomId: String
    ) {
        roomInfo?.let {
            val userInfo = featureRequest.getUserInfo()
            val notText = featureRequest.fileSentPushMessage(attachment.type)

            sendNotification(
                userInfo,
                notText,
                it.copy(users = it.users.filter { user -> user.id != userInfo.id }),
                message.msgTime.seconds,
                origin
            )

            // The preview text depends on the attachment type, not the message text.
            featureRequest.updateChatRoomInfo(
                roomId,
                it.users,
                message.msgTime,
                featureRequest.getFileSentChatRoomText(attachment.type),
                message.type,
                1
            )
        }
    }
}
