/*
 * Declares the local storage contract for chat rooms, with every outcome wrapped in RequestResult:
 * single reads and writes are one-shot suspend calls, while loadChats and loadChatById return a
 * Flow that can emit several results.
 */
package com.prilebex.i_chat_rooms.repository.data_source.local

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.i_chat_rooms.data.FindChatRoomRequest
import kotlinx.coroutines.flow.Flow

interface LocalRoomsSource {
    suspend fun findChatRoom(request: FindChatRoomRequest): RequestResult<ChatRoom?>
    suspend fun getChatRoom(roomId: String): RequestResult<ChatRoom?>
    suspend fun createChatRoom(chatRoom: ChatRoom): RequestResult<Unit>
    /**
     * Takes the same filter as getChatRoomsList but yields a Flow instead of one list.
     */
    suspend fun loadChats(filter: FilterChatRoomsRequest): Flow<RequestResult<List<ChatRoom>>>
    /**
     * Its results carry a non-null ChatRoom, unlike getChatRoom's nullable one.
     */
    suspend fun loadChatById(roomId: String): Flow<RequestResult<ChatRoom>>
    suspend fun updateChats(chats: List<ChatRoom>): RequestResult<Unit>
    suspend fun deleteChatRoomById(roomId: String): RequestResult<Unit>
    suspend fun getChatRoomsList(filter: FilterChatRoomsRequest): RequestResult<List<ChatRoom>>

}
