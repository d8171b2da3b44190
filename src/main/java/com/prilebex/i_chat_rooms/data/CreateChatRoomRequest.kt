/*
 * Carries what is needed to create a chat room: the creating user, other members, room type, name
 * and avatar.
 */
package com.prilebex.i_chat_rooms.data

import com.prilebex.domain.chat_room.RoomType

data class CreateChatRoomRequest(
    val currentUser: CreateChatRoomUserRequest,
    val users: List<CreateChatRoomUserRequest>,
    val roomType: RoomType,
    val roomName: String,
    val roomAvatar: String,
)
