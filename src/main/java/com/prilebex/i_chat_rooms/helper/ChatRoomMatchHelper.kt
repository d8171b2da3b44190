/*
 * Replaces chat room users' names with names from stored contacts. Each public suspend method
 * loads contacts through featureRequest.getDbContacts(), passes them to the private mappers on
 * RequestResult.Success, and returns its input unchanged on any other result. The mappers build
 * room copies with new user lists, matching each user to a contact by id.
 */
package com.prilebex.i_chat_rooms.helper

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.i_chat_rooms.ChatRoomsFeatureRequest

class ChatRoomMatchHelper(
        private val featureRequest: ChatRoomsFeatureRequest
){

    suspend fun matchRoomAndContacts(room: ChatRoom): ChatRoom{

        // A failed contacts load is not an error here; the room comes back with its own user
        // names.
        return when (val dbContactsResult = featureRequest.getDbContacts()) {
            is RequestResult.Success -> {
                matchRoomWithContacts(room, dbContactsResult.data)
            }

            else -> {
                room
            }
        }
    }

    suspend fun matchChatRoomWrapperAndContacts(rooms: List<ChatRoomWrapper>): List<ChatRoomWrapper>{
        return when (val dbContactsResult = featureRequest.getDbContacts()) {
            is RequestResult.Success -> {
                mapChatRoomWrapperAndContacts(rooms, dbContactsResult.data)
            }

            else -> {
                rooms
            }
        }
    }

    private fun matchRoomWithContacts(
            room: ChatRoom,
            contacts: List<ContactInfo>
    ): ChatRoom{
        // With no contacts no name can change, so the original room is returned without copying.
        if (contacts.isEmpty())
            return room
        return room.copy(users = mapRoomUsersAndContacts(room.users, contacts))
    }

    private fun mapChatRoomWrapperAndContacts(
            rooms: List<ChatRoomWrapper>,
            contacts: List<ContactInfo>
    ): List<ChatRoomWrapper>{
        if (contacts.isEmpty())
            return rooms
        return rooms.map { roomWrapper ->
            val room =  roomWrapper.chatRoom.copy(users = mapRoomUsersAndContacts(roomWrapper.chatRoom.users, contacts))
            roomWrapper.copyWrapper(room)
        }
    }

    private fun mapRoomUsersAndContacts(
            users: List<ChatRoomUser>,
            contacts: List<ContactInfo>
    ): List<ChatRoomUser>{
        return users.map {
            // The first contact whose userId equals the user id wins; for example, with users u1
            // and u2 and one contact for u2, only u2 is renamed.
            val contact = contacts.firstOrNull {contactInfo ->
                contactInfo.userId == it.id
            }
            if (contact != null)
                // Only the name comes from the contact; all other user fields are kept.
                it.copy(name = contact.name)
            else
                it
        }
    }
}
