/*
 * Declares the remote operations on chat rooms. Single fetch, create, update, find, unread-count
 * and delete calls each suspend and return one RequestResult. loadChats, loadChatById and
 * observeDeletedRooms return a Flow that can emit several results over time.
 */
package com.prilebex.i_chat_rooms.repository.data_source.remote

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.i_chat_rooms.data.CreateChatRoomRequest
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.i_chat_rooms.data.FindChatRoomRequest
import com.prilebex.i_chat_rooms.data.UpdateChatRoomRequest
import kotlinx.coroutines.flow.Flow

interface RemoteRoomsSource {

    suspend fun getChatRoom(currentUserId: String, roomId: String): RequestResult<ChatRoom>

    /**
     * On success this returns a String rather than the created ChatRoom.
     */
    suspend fun createChatRoom(request: CreateChatRoomRequest): RequestResult<String>

    suspend fun loadChats(
        currentUserId: String,
        filter: FilterChatRoomsRequest
    ): Flow<RequestResult<List<ChatRoom>>>

    suspend fun updateChat(request: UpdateChatRoomRequest): RequestResult<Unit>

    /**
     * A successful result may hold null, which is a different outcome from an Error.
     */
    suspend fun findChatRoom(request: FindChatRoomRequest): RequestResult<ChatRoom?>

    suspend fun loadChatById(
        currentUserId: String,
        roomId: String
    ): Flow<RequestResult<ChatRoom>>

    suspend fun updateChatRoomUnreadCount(
        roomId: String,
        unreadCount: Int,
        userId: String
    ): RequestResult<Unit>

    suspend fun observeDeletedRooms(
        currentUserId: String
    ): Flow<RequestResult<List<ChatRoom>>>

    suspend fun deleteChatRoomById(
        currentUserId: String,
        roomId: String
    ): RequestResult<Unit>

}
