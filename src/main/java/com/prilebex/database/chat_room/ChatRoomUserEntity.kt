/*
 * Describes one room member and their unread count, kept as JSON inside a chat_room row.
 */
package com.prilebex.database.chat_room

data class ChatRoomUserEntity(
    val id: String,
    val unreadMessages: Long,
    val name: String,
    val fcmToken: String
)
