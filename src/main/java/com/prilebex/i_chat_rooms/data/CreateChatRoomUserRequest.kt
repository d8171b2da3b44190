/*
 * Identifies one chat room participant by id, full name and FCM token.
 */
package com.prilebex.i_chat_rooms.data

data class CreateChatRoomUserRequest(
    val userId: String,
    val fullName: String,
    val fcmToken: String,
)
