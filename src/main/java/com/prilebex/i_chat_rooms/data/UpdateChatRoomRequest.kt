/*
 * Describes an update to one chat room: room id, users and current user are required, while
 * last-message details, unread count, sender and deleted user id start null and are set after
 * construction.
 */
package com.prilebex.i_chat_rooms.data

import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.domain.messages.MessageTime
import com.prilebex.domain.messages.MessageType

data class UpdateChatRoomRequest(
        val roomId: String,
        val users: List<ChatRoomUser>,
        val currentUser: ChatRoomUser
){
    var lastMessageType: MessageType? = null
    var lastMessageText: String? = null
    var lastMessageTime: MessageTime? = null
    var unreadCount: Long? = null
    var lastMsgSenderId: String? = null
    var deletedUserId: String? = null
}
