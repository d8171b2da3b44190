/*
 * Stores one row of chat_room per room, keyed by roomId. The columns of the embedded
 * MessageTimeEntity sit inline in this row. Room can store users and currentUser only through type
 * converters, such as the JSON converters in this package.
 */
package com.prilebex.database.chat_room

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.prilebex.database.messages.MessageTimeEntity

@Entity(tableName = "chat_room")
data class ChatRoomEntity(
    @PrimaryKey
    val roomId: String,
    @Embedded
    val lastMessageTime: MessageTimeEntity,
    val lastMessageType: Int,
    val lastMessageText: String,
    val users: List<ChatRoomUserEntity>,
    val currentUser: ChatRoomUserEntity,
    val type: Int,
    val lastMsgSenderId: String,
    val roomName: String,
    val roomAvatar: String,
)
