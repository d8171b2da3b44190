/*
 * Holds the observable state of a chat room screen that concrete room states build on: room data,
 * toolbar, loading, reply and audio panel state, and the message list kept by a
 * ChatMessagesManager. Messages are changed by sending Added or Updated entries to the manager's
 * addNewMessages. Selection is marked on the list itself. Lookups by message id scan the list and
 * fall back to null, an empty string or -1 when nothing matches.
 */
package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.data_wrapper.selectable.getSelectedDataNullable
import com.prilebex.base.data_wrapper.selectable.setDeselected
import com.prilebex.base.data_wrapper.selectable.setSelected
import com.prilebex.base.utils.differable
import com.prilebex.base.utils.forceSet
import com.prilebex.domain.calendly.Consultation
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageStatus
import com.prilebex.domain.messages.MessageUpdateInfo
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.domain.messages.Type
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.BooleanObservableProperty
import com.prilebex.skylex_app.base.properties.StringObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.chat.data.ChatRoomToolbarState
import com.prilebex.skylex_app.features.chat.data.ReplyMessageState
import com.prilebex.skylex_app.features.chat.utils.ChatMessagesManager
import com.prilebex.skylex_app.view.AudioPanelState

abstract class BaseChatRoomState : BaseVmState() {
    val audioPanelState = AbstractObservableProperty<AudioPanelState>()
    val chatRoom = AbstractObservableProperty<ChatRoom>()
    val roomAvatar = AbstractObservableProperty<String>()
    val messagesManager = ChatMessagesManager()
    val messages get() = messagesManager.messages
    val roomInfo get() = chatRoom.valueOrNull

    fun mapInitialState() {
        // This is meant to run once messages are known: an empty manager gives the Empty load
        // state, and otherwise the state is Initial.
        initialLoadState = if(messagesManager.hasMessages) ChatRoomLoadState.Initial else ChatRoomLoadState.Empty
    }

    var consultations: List<Consultation> = emptyList()
    val isConsultationsLoaded = BooleanObservableProperty()

    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)
    val toolbarState = AbstractObservableProperty<ChatRoomToolbarState>()

    var initialLoadState: ChatRoomLoadState = ChatRoomLoadState.Initial

    val scrollToStart = differable(true)

    val recordTimer = StringObservableProperty()

    val replyMessage = AbstractObservableProperty<ReplyMessageState>()

    @Synchronized
    fun addNewMessages(data: List<MessageUpdateInfo>) {
        messagesManager.addNewMessages(data)
        scrollToStart.forceSet(
            data.any {
                (it.actionType is Type.Added && !it.message.isIncoming)
                        || (it.actionType is Type.Updated
                        && !it.message.isIncoming && it.message.status !is MessageStatus.Read)
            }
        )
    }

    fun markMessageSelected(messageId: String) {
        messages.setSelected { it.id == messageId }
    }

    fun deselectMessages() {
        messages.setDeselected()
    }

    val selectedMessage: Message?
        get() = messages.getSelectedDataNullable()

    fun deleteMessageById(messageId: String): Message? {
        // The removed message is returned so that it can later be passed to restoreDeletedMessage
        // if the deletion is undone.
        return messagesManager.removeMessageById(messageId)
    }

    fun restoreDeletedMessage(message: Message?) {
        // This re-adds the message as Added through the manager directly, so unlike addNewMessages
        // it neither locks nor changes the scroll flag. A null message is ignored.
        if (message != null) {
            messagesManager.addNewMessages(
                listOf(
                    MessageUpdateInfo(
                        message,
                        Type.Added
                    )
                )
            )
        }
    }

    fun markMessageDownloaded(messageId: String, localPath: String) {
        // Only the first attachment gets the local path, and the updated copy carries just that
        // one attachment. An unknown id or a message without attachments leaves the list
        // untouched.
        messages.firstOrNull { it.data.id == messageId }
            ?.data
            ?.let { message ->
                message
                    .attachments
                    .firstOrNull()
                    ?.let {
                        MessageUpdateInfo(
                            message.copy(
                                attachments = listOf(
                                    it.copy(localPath = localPath)
                                )
                            ),
                            Type.Updated
                        )
                    }
                    ?.let { messagesManager.addNewMessages(listOf(it)) }
            }
    }

    fun getMessageText(messageId: String): String {
        // Falls back to an empty string when no message matches.
        return messages.firstOrNull { it.data.id == messageId }?.data?.text ?: ""
    }

    fun gerRoomId(): String {
        // Returns an empty string until the chat room is set.
        return chatRoom.valueOrNull?.roomId ?: ""
    }

    fun getMessageById(messageId: String): Message? {
        return messages.firstOrNull { it.data.id == messageId }?.data
    }

    fun getMessagePositionById(messageId: String): Int {
        // Returns -1 when no message has that id.
        return messages.indexOfFirst { it.data.id == messageId }
    }

    val visibleReplyMessage: ReplyMessage?
        get() = (replyMessage.valueOrNull as? ReplyMessageState.Visible)?.replyMessage
}
