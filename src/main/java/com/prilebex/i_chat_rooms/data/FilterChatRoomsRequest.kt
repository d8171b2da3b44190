/*
 * Lists room types to drop from a chat room list, and filterRoom returns true to keep a room whose
 * type is not excluded.
 */
package com.prilebex.i_chat_rooms.data

import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.RoomType

data class FilterChatRoomsRequest(
    val excludeTypes: List<RoomType> = emptyList()
) {
    /**
     * With the default empty list, none is true for every room, so no room is filtered out.
     */
    fun filterRoom(room: ChatRoom): Boolean = excludeTypes.none { it == room.type }

    companion object {
        fun excludeSupport(): FilterChatRoomsRequest =
            FilterChatRoomsRequest(excludeTypes = listOf(RoomType.SupportRoom))

        fun excludeDefaultAndGroup(): FilterChatRoomsRequest =
            FilterChatRoomsRequest(excludeTypes = listOf(RoomType.Default, RoomType.Group))
    }
}
