package com.prilebex.i_messages

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.domain.messages.MessageTime
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.notification.NotificationType
import com.prilebex.domain.user.UserInfo

interface MessagesFeatureRequest {

    fun getUserInfo(): UserInfo

    fun getCurrentUserId(): String

    suspend fun getRoomInfo(roomId: String): RequestResult<ChatRoom?>

    /**
     * Not suspending and returns Unit, so callers get no upload outcome from this call.
     */
    fun startFileUploading(
        roomId: String,
        messageId: String,
        attachment: MessageAttachment,
        notificationType: NotificationType
    )

    fun getFileSentChatRoomText(type: AttachmentType): String

    fun fileSentPushMessage(type: AttachmentType): String

    suspend fun sendNotification(
        sender: UserInfo,
        message: String,
        chatRoom: ChatRoom,
        msgTime: Long,
        notificationType: NotificationType
    ): RequestResult<Unit>

    /**
     * Same parameters as updateAllFieldsChatRoomInfo. Here unreadCount may be null.
     */
    suspend fun updateChatRoomInfo(
        roomId: String,
        roomUsers: List<ChatRoomUser>,
        lastMessageTime: MessageTime?,
        lastMessageText: String?,
        lastMessageType: MessageType?,
        unreadCount: Long?
    ): RequestResult<Unit>

    suspend fun updateAllFieldsChatRoomInfo(
        roomId: String,
        roomUsers: List<ChatRoomUser>,
        lastMessageTime: MessageTime?,
        lastMessageText: String?,
        lastMessageType: MessageType?,
        unreadCount: Long?
    ): RequestResult<Unit>

    /**
     * Takes the count as Int, while both chat room update methods take a nullable Long.
     */
    suspend fun updateRoomUnreadMsgsCount(unreadCount: Int, roomId: String): RequestResult<Unit>

    suspend fun getDbContacts(): RequestResult<List<ContactInfo>>
}
