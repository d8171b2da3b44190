/*
 * Pairs a chat room with avatar info for users shown alongside it.
 */
package com.prilebex.i_chat_rooms.data

import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.user.UserAvatarInfo

data class ChatRoomWithAvatars(
    val chatRoom: ChatRoom,
    val avatars: List<UserAvatarInfo>
)
