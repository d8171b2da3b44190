/*
 * Connects the messages feature to the chat room, user, notification and contact layers and to
 * Android resources and services. Room updates read the stored room first, so an older incoming
 * message never replaces a newer stored last message. Notifications are built by the room's type:
 * one recipient for default rooms, and every member but the current user otherwise. Attachment
 * uploads are handed to a foreground service, and the attachment label texts come from string
 * resources picked by the attachment type.
 */
package com.prilebex.skylex_app.mediator

import android.content.Context
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.mapResult
import com.prilebex.base.utils.startForegroundServiceSafe
import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.domain.messages.MessageTime
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.notification.NotificationType
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_contacts.ContactsInteractor
import com.prilebex.i_messages.MessagesFeatureRequest
import com.prilebex.i_notification.repository.NotificationsRepository
import com.prilebex.i_notification.request.NotificationRecipient
import com.prilebex.i_notification.request.NotificationRequest
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.file_upload.FileUploadingService

/**
 * Each member delegates to one of the injected collaborators; the context is used only for string
 * lookups and for starting the upload service.
 */
class MessagesFeatureRequestImpl(
    private val chatRoomsInteractor: ChatRoomsInteractor,
    private val userInteractor: UserInteractor,
    private val notificationsRepository: NotificationsRepository,
    private val context: Context,
    private val contactsInteractor: ContactsInteractor,
) : MessagesFeatureRequest {
    override fun getCurrentUserId(): String =
        userInteractor.userInfo.id


    override fun getUserInfo(): UserInfo =
        userInteractor.userInfo

    /**
     * The interactor takes the room id first, so the two arguments are swapped when passed on.
     */
    override suspend fun updateRoomUnreadMsgsCount(unreadCount: Int, roomId: String) =
        chatRoomsInteractor.updateRoomUnreadMsgsCount(roomId, unreadCount)

    /**
     * Compares seconds only, and a null incoming time counts as 0. Example: stored 1700 and
     * incoming 1600 keep the stored message; incoming 1800 replaces it. A null stored room, or a
     * failed lookup, never reaches the first branch.
     */
    override suspend fun updateChatRoomInfo(
        roomId: String,
        roomUsers: List<ChatRoomUser>,
        lastMessageTime: MessageTime?,
        lastMessageText: String?,
        lastMessageType: MessageType?,
        unreadCount: Long?
    ) = chatRoomsInteractor.getRoomInfo(roomId).mapResult { chatRoom ->
        // The stored room already has a newer last message: keep it, update only users and unread count
        if (chatRoom != null && chatRoom.lastMessageTime.seconds > (lastMessageTime?.seconds ?: 0L))
            // Passing null for the last message fields and the sender id leaves them for the
            // interactor to handle; only the users and the unread count carry values.
            chatRoomsInteractor.updateChatRoomInfo(
                roomId,
                roomUsers,
                null,
                null,
                null,
                null,
                unreadCount
            )
        else
            chatRoomsInteractor.updateChatRoomInfo(
                roomId,
                roomUsers,
                lastMessageTime,
                lastMessageText,
                lastMessageType,
                getCurrentUserId(),
                unreadCount
            )
        // Drops the inner update's return value, so a successful lookup maps to Unit whatever that
        // update returned.
        Unit
    }

    /**
     * Unlike updateChatRoomInfo, this skips the time check and always writes the given last
     * message, marking the current user as its sender.
     */
    override suspend fun updateAllFieldsChatRoomInfo(
        roomId: String,
        roomUsers: List<ChatRoomUser>,
        lastMessageTime: MessageTime?,
        lastMessageText: String?,
        lastMessageType: MessageType?,
        unreadCount: Long?
    ) = chatRoomsInteractor.updateChatRoomInfo(
        roomId,
        roomUsers,
        lastMessageTime = lastMessageTime,
        lastMessageText = lastMessageText,
        lastMessageType = lastMessageType,
        lastMsgSenderId = getCurrentUserId(),
        unreadCount = unreadCount
    )


    override suspend fun getRoomInfo(roomId: String): RequestResult<ChatRoom?> =
        chatRoomsInteractor.getRoomInfo(roomId)


    /**
     * The request is built from the room type and the notification type; msgTime plays no part in
     * it.
     */
    override suspend fun sendNotification(
        sender: UserInfo,
        message: String,
        chatRoom: ChatRoom,
        msgTime: Long,
        notificationType: NotificationType,
    ): RequestResult<Unit> {
        val title = when {
            notificationType is NotificationType.SupportMessage ->
                context.getString(R.string.notification_support_message_title)
            chatRoom.type is RoomType.Group -> chatRoom.roomName
            else -> sender.fullName
        }
        return notificationsRepository.sendNotification(
            createNotificationRequest(
                notificationType, chatRoom, sender,
                message
            )
        )
    }


    /**
     * Default rooms give a SingleRequest with the sender's own name. Every other room type gives a
     * GroupRequest that also carries the room name.
     */
    private fun createNotificationRequest(
        notificationType: NotificationType,
        chatRoom: ChatRoom,
        sender: UserInfo,
        message: String,
    ) = when (chatRoom.type) {
        is RoomType.Default -> {
            NotificationRequest.SingleRequest(
                senderName = sender.fullName,
                senderId = sender.id,
                roomId = chatRoom.roomId,
                text = message,
                pushType = notificationType.toValue(),
                recipient = chatRoom.recipientUser.toNotificationRecipient()
            )
        }
        else -> {
            // The support title only replaces the sender name here; the room name goes with it.
            val title = if (notificationType is NotificationType.SupportMessage) {
                context.getString(R.string.notification_support_message_title)
            } else
                sender.fullName

            // Recipients are matched by id, so any room user whose id equals the current user's is
            // left out. A room with only the current user gets an empty list.
            NotificationRequest.GroupRequest(
                senderName = title,
                senderId = sender.id,
                roomId = chatRoom.roomId,
                text = message,
                pushType = notificationType.toValue(),
                roomName = chatRoom.roomName,
                recipients = chatRoom.users.filter { user ->
                    user.id != chatRoom.currentUser.id
                }.map { it.toNotificationRecipient() }
            )
        }
    }

    /**
     * A null user still gives a recipient, with an empty id and token, no tokens and zero unread;
     * unreadMessages is narrowed to Int.
     */
    private fun ChatRoomUser?.toNotificationRecipient(): NotificationRecipient {
        return NotificationRecipient(
            id = this?.id ?: "",
            fcmToken = this?.fcmToken ?: "",
            fcmTokens = this?.fcmTokens ?: emptyList(),
            unreadCount = this?.unreadMessages?.toInt() ?: 0
        )
    }

    /**
     * Returns at once; the upload runs in FileUploadingService. The lambda builds the start intent
     * and passes its own receiver as the intent's first argument.
     */
    override fun startFileUploading(
        roomId: String,
        messageId: String,
        attachment: MessageAttachment,
        notificationType: NotificationType,
    ) {
        context.startForegroundServiceSafe(FileUploadingService::class.java) {
            FileUploadingService.createUploadIntent(
                this,
                roomId,
                messageId,
                attachment,
                notificationType
            )
        }
    }

    /**
     * Only audio gets its own text. Every other attachment type shares the generic file-sent
     * string.
     */
    override fun fileSentPushMessage(type: AttachmentType) =
        context.getString(
            if (type is AttachmentType.AudioType) R.string.chat_messages_audio_file_sent
            else R.string.chat_messages_file_sent
        )


    /**
     * Images and audio have their own room-list labels. Any other type falls back to the generic
     * file label.
     */
    override fun getFileSentChatRoomText(type: AttachmentType): String =
        context.getString(
            when (type) {
                is AttachmentType.ImageType -> R.string.chats_last_message_image
                is AttachmentType.AudioType -> R.string.chats_last_message_audio_file
                else -> R.string.chats_last_message_file
            }
        )

    override suspend fun getDbContacts(): RequestResult<List<ContactInfo>> =
        contactsInteractor.getDbContacts()

}
