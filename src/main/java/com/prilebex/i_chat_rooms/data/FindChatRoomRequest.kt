/*
 * Holds chat room search criteria and checks candidate values against them; a null recipient list
 * or null room type matches any value.
 */
package com.prilebex.i_chat_rooms.data

import com.prilebex.domain.chat_room.RoomType

data class FindChatRoomRequest(
        val currentUserId: String,
        val recipientUsersIds: List<String>?,
        val roomType: RoomType?
){
    fun isCurrentUserIdValid(id: String): Boolean{
        return id == currentUserId
    }

    fun isRecipientUsersIdsValid(ids: List<String>): Boolean{
        return if (recipientUsersIds == null){
            true
        }else{
            recipientUsersIds.containsAll(ids) && recipientUsersIds.size == ids.size
        }
    }

    fun isRoomTypeValid(typeId: Int): Boolean{
        // Elvis binds tighter than ==, so a null roomType yields typeId == typeId (true);
        // otherwise toValue() must equal typeId.
        return roomType?.toValue() ?: typeId == typeId
    }
}
