/*
 * Turns rooms with their avatars into list items for display. mapWithSupportChats merges all
 * support rooms into one item placed first, with the other rooms following in input order, while
 * mapAsDefaultChats keeps every room as its own item.
 */
package com.prilebex.i_chat_rooms.mapper

import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.i_chat_rooms.data.ChatRoomWithAvatars

object ChatRoomsWrapperMapper {

    fun mapWithSupportChats(
        rooms: List<ChatRoomWithAvatars>
    ): List<ChatRoomWrapper> {
        val chatRooms = rooms.groupBy { it.chatRoom.type is RoomType.SupportRoom }
        val commonChats = mapCommonChats(chatRooms[false] ?: emptyList())
        // Example: support rooms with current-user unread counts 2, 0 and 5 plus two direct rooms
        // give three items, a support item showing 7 followed by the two rooms.
        return mapSupportRooms(chatRooms[true] ?: emptyList()) + commonChats
    }

    fun mapAsDefaultChats(
        rooms: List<ChatRoomWithAvatars>
    ): List<ChatRoomWrapper> {
        return mapCommonChats(rooms)
    }

    private fun mapCommonChats(rooms: List<ChatRoomWithAvatars>): List<ChatRoomWrapper> {
        return rooms.map {
            // Group and support rooms drop their avatars, so in mapAsDefaultChats each support
            // room shows as a group.
            when (it.chatRoom.type) {
                is RoomType.Group -> ChatRoomWrapper.GroupChatRoom(
                    chatRoom = it.chatRoom
                )
                is RoomType.SupportRoom -> ChatRoomWrapper.GroupChatRoom(
                    chatRoom = it.chatRoom
                )
                else -> ChatRoomWrapper.ChatRoomWithAvatars(
                    chatRoom = it.chatRoom,
                    avatars = it.avatars
                )
            }
        }
    }

    private fun mapSupportRooms(rooms: List<ChatRoomWithAvatars>): List<ChatRoomWrapper> {
        if (rooms.isEmpty()) return emptyList()
        // The merged item reuses the first support room's data.
        val data = rooms.first().chatRoom
        val totalUnreadMessages = rooms.sumOf { it.chatRoom.currentUser.unreadMessages }
        return listOf(
            ChatRoomWrapper.SupportChatRooms(
                chatRoom = data,
                unreadMessagesCount = totalUnreadMessages
            )
        )
    }
}
