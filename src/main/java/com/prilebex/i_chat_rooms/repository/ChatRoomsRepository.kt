/*
 * Declares how chat rooms are read and written across a local store and a remote one, with Local
 * and Remote variants of most reads. The observe methods return flows of RequestResult-wrapped
 * rooms or room lists. The get, find, update, create and delete methods are one-shot suspend calls
 * that each return a single RequestResult. The remote reads take a currentUserId along with the
 * room id or filter.
 */
package com.prilebex.i_chat_rooms.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.i_chat_rooms.data.CreateChatRoomRequest
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.i_chat_rooms.data.FindChatRoomRequest
import com.prilebex.i_chat_rooms.data.UpdateChatRoomRequest
import kotlinx.coroutines.flow.Flow

interface ChatRoomsRepository {

    suspend fun observeRemoteChatRooms(
        currentUserId: String,
        filter: FilterChatRoomsRequest
    ): Flow<RequestResult<List<ChatRoom>>>

    /**
     * Unlike the other writes, this returns no RequestResult, so callers get no success or failure
     * value back from it.
     */
    suspend fun updateLocalChats(chats: List<ChatRoom>)

    suspend fun getLocalChatRoomsList(filter: FilterChatRoomsRequest): RequestResult<List<ChatRoom>>
    suspend fun observeLocalChatRooms(filter: FilterChatRoomsRequest): Flow<RequestResult<List<ChatRoom>>>

    suspend fun observeLocalChatRoomById(roomId: String): Flow<RequestResult<ChatRoom>>

    suspend fun observeRemoteChatRoomById(
        currentUserId: String,
        roomId: String
    ): Flow<RequestResult<ChatRoom>>

    /**
     * Keyed by userId alone, with no filter or room id, unlike the other observe methods.
     */
    suspend fun observeDeletedRooms(userId: String): Flow<RequestResult<List<ChatRoom>>>

    /**
     * The local lookup can succeed with a null room, while the remote lookup's result type is
     * non-null.
     */
    suspend fun getLocalChatRoom(roomId: String): RequestResult<ChatRoom?>
    suspend fun getRemoteChatRoom(currentUserId: String, roomId: String): RequestResult<ChatRoom>

    suspend fun updateRemoteChatRoom(request: UpdateChatRoomRequest): RequestResult<Unit>

    suspend fun findChatRoom(request: FindChatRoomRequest): RequestResult<ChatRoom?>
    suspend fun deleteChatRoomById(currentUserId: String, roomId: String): RequestResult<Unit>
    suspend fun createChatRoom(request: CreateChatRoomRequest): RequestResult<String>
    suspend fun saveChatRoom(room: ChatRoom): RequestResult<Unit>
    suspend fun updateRemoteChatRoomUnreadCount(
        roomId: String,
        unreadCount: Int,
        userId: String
    ): RequestResult<Unit>
}
