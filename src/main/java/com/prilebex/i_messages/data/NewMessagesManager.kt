/*
 * Applies a batch of remote message changes for one room to local storage through the repository,
 * then returns update records built from the stored copies. It also marks other users' unread
 * messages as read. onNewMessages removes deleted messages first, then saves added ones, then
 * reconciles updated ones with the stored copies, keeping the attachment local paths already
 * saved. Callers set the time bounds from the remote side, and acceptMaxLastMessageTime only ever
 * moves the maximum forward.
 */
package com.prilebex.i_messages.data

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageStatus
import com.prilebex.domain.messages.MessageTime
import com.prilebex.domain.messages.MessageUpdateInfo
import com.prilebex.domain.messages.Type
import com.prilebex.i_messages.repository.MessagesRepository
import com.prilebex.i_messages.response.ActionType
import com.prilebex.i_messages.response.RemoteMessageData

class NewMessagesManager(private val repository: MessagesRepository) {
    // The time bounds of the messages the remote store gave, and the messages last sent per room.
    var minLastMessageTime: MessageTime? = null
        private set
    var maxLastMessageTime: MessageTime? = null
        private set
    private val newMessagesAdded = mutableMapOf<String, Int>()

    fun setMinLastMessageTimeFromRemote(time: MessageTime?) { minLastMessageTime = time }

    fun setMaxLastMessageTimeFromRemote(time: MessageTime?) { maxLastMessageTime = time }

    fun setNewMessagesAdded(roomId: String, count: Int) { newMessagesAdded[roomId] = count }

    fun acceptMaxLastMessageTime(time: MessageTime) {
        // A null maximum takes any time; otherwise only a later time, by MessageTime ordering,
        // replaces it, so an older time that arrives after a newer one is ignored.
        if (maxLastMessageTime.let { it == null || it < time }) maxLastMessageTime = time
    }

    suspend fun onNewMessages(
        roomId: String,
        messages: List<RemoteMessageData>
    ): List<MessageUpdateInfo> {
        // Deletions run first so that their ids can be excluded from the added and updated sets; a
        // message that is both deleted and added in one batch stays deleted. Messages with an
        // empty msgTime are never saved.
        messages
            .filter { it.actionType is ActionType.Deleted }
            .let { handleDeletedMessages(it).toSet() }
            .let { removedMessages ->
                messages.filter { it.actionType is ActionType.Added }
                    .filter { it.message.msgTime.isNotEmpty() }
                    .filter { removedMessages.contains(it.message.id).not() }
                    .also { handleAddedMessages(data = it) }

                // This runs after added messages are saved, so an update to a message added
                // earlier in the same batch finds it locally and goes through the attachment
                // merge.
                messages.filter { it.actionType is ActionType.Updated }
                    .filter { it.message.msgTime.isNotEmpty() }
                    .filter { removedMessages.contains(it.message.id).not() }
                    .also { handleUpdatedMessages(data = it) }
            }

        // Unlike the save steps, this keeps deleted entries, as long as their msgTime is not
        // empty; mapLocalMessages then swaps in the stored copies.
        return messages
            .filter { it.message.msgTime.isNotEmpty() }
            .map {
                MessageUpdateInfo(
                    message = it.message,
                    actionType = when (it.actionType) {
                        is ActionType.Updated -> Type.Updated
                        is ActionType.Added -> Type.Added
                        is ActionType.Deleted -> Type.Removed
                    }
                )
            }.let { mapLocalMessages(roomId = roomId, messagesToFind = it) }
    }

    suspend fun markNewMessagesRead(
        messages: List<RemoteMessageData>,
        roomId: String,
        currentUserId: String,
    ) {
        // Deleted messages are left out; markMessagesRead narrows the rest to unread messages from
        // other senders.
        messages
            .filter { it.actionType is ActionType.Added || it.actionType is ActionType.Updated }
            .map { it.message }
            .also { markMessagesRead(messages = it, roomId = roomId, currentUserId = currentUserId) }
    }

    suspend fun markMessagesRead(
        messages: List<Message>,
        roomId: String,
        currentUserId: String
    ) {
        // Only messages from other users that are not yet Read are sent; if none remain, the
        // repository is not called.
        messages
            .filter { it.sender.id != currentUserId }
            .filter { it.status !is MessageStatus.Read }
            .map { it.id }
            .takeIf { it.isNotEmpty() }
            ?.also {
                repository.markMessagesRead(ids = it, roomId = roomId)
            }
    }

    private suspend fun mapLocalMessages(
        roomId: String,
        messagesToFind: List<MessageUpdateInfo>
    ): List<MessageUpdateInfo> {
        val ids = messagesToFind.map { it.message.id }
        val localMessages = getLocalSavedMessages(roomId = roomId, messages = ids)
        val deletedMessage = messagesToFind.filter { it.actionType is Type.Removed }
        // Each result carries the stored message and the action type of the first remote entry
        // with its id. Remote entries with no stored copy are dropped, except Removed entries,
        // which are appended from the remote data because they were already deleted locally.
        return localMessages
            .filter { localMessage -> messagesToFind.any { it.message.id == localMessage.id } }
            .map { localMessage ->
                val actionType = messagesToFind.first { it.message.id == localMessage.id }
                    .actionType
                MessageUpdateInfo(
                    message = localMessage,
                    actionType = actionType
                )
            } + deletedMessage
    }

    private suspend fun getLocalSavedMessages(
        roomId: String,
        messages: List<String>
    ): List<Message> {
        // A failed lookup gives an empty list, so the caller then returns only the Removed
        // entries.
        return when (val result = repository.getLocalMessagesByIds(roomId, messages)) {
            is RequestResult.Success -> result.data
            is RequestResult.Error -> emptyList()
        }
    }

    private suspend fun handleDeletedMessages(data: List<RemoteMessageData>): List<String> {
        // The ids are returned so that onNewMessages can exclude these messages from the added and
        // updated sets.
        return data.map { it.message.id }.also { repository.removeLocalMessages(ids = it) }
    }

    private suspend fun handleAddedMessages(data: List<RemoteMessageData>) {
        repository.saveLocalMessages(messages = data.map { it.message })
    }

    private suspend fun handleUpdatedMessages(data: List<RemoteMessageData>) {
        val dataList = data.map { it.message }
        // Uses the first message's room for the whole lookup; an empty list returns without any
        // repository call.
        val roomId = dataList.firstOrNull()?.roomId ?: return
        val ids = dataList.map { it.id }
        // If the lookup fails, every updated message is saved exactly as received.
        when (val result = repository.getLocalMessagesByIds(roomId, ids)) {
            is RequestResult.Success -> onLocalMessagesFound(
                messages = dataList,
                savedMessages = result.data
            )

            is RequestResult.Error -> repository.saveLocalMessages(messages = dataList)
        }
    }

    /**
     * A message is saved as received unless both the stored and the remote copy have attachments;
     * only then are the attachments merged.
     */
    private suspend fun onLocalMessagesFound(messages: List<Message>, savedMessages: List<Message>) {
        for (message in messages) {
            val savedMessage = savedMessages.firstOrNull { message.id == it.id }
            if (savedMessage == null) {
                repository.saveLocalMessages(messages = listOf(message))
            } else if (savedMessage.hasAttachments && message.hasAttachments) {
                saveMessageAttachmentLocalPath(message, savedMessage)
            } else {
                repository.saveLocalMessages(messages = listOf(message))
            }
        }
    }

    // Keeps the local path of the already stored attachment when saving the remote version
    private suspend fun saveMessageAttachmentLocalPath(
        remoteMessage: Message,
        localMessage: Message
    ) {
        // Every remote attachment is kept; each takes the local path of the stored attachment that
        // matches it in every field but the local path.
        val attachments: List<MessageAttachment> =
            remoteMessage.attachments.map { remoteMessageAttachment ->
                localMessage.attachments
                    .firstOrNull {
                        // Compares while ignoring localPath: the stored attachment is given the
                        // remote one's own localPath before the equality check, so any other
                        // differing field means no match.
                        it.copy(localPath = remoteMessageAttachment.localPath) == remoteMessageAttachment
                    }
                    ?.let { remoteMessageAttachment.copy(localPath = it.localPath) }
                    ?: remoteMessageAttachment
            }
        remoteMessage
            .copy(
                attachments = attachments
            )
            .let { repository.saveLocalMessages(listOf(it)) }
    }
}
