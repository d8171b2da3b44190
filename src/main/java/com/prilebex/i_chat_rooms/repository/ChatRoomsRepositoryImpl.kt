/*
 * Implements the chat-room contract by delegating every call to a RemoteRoomsSource or a
 * LocalRoomsSource, and keeps no state of its own. Most methods forward to a single source and
 * return that source's result or Flow unchanged. findChatRoom and deleteChatRoomById are the only
 * methods that use both sources; each runs the second call inside map on the first call's
 * RequestResult. saveChatRoom writes only to the local source, so a room saved there is not sent
 * to the remote side by this class.
 */
package com.prilebex.i_chat_rooms.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.map
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.i_chat_rooms.data.CreateChatRoomRequest
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.i_chat_rooms.data.FindChatRoomRequest
import com.prilebex.i_chat_rooms.data.UpdateChatRoomRequest
import com.prilebex.i_chat_rooms.repository.data_source.local.LocalRoomsSource
import com.prilebex.i_chat_rooms.repository.data_source.remote.RemoteRoomsSource
import kotlinx.coroutines.flow.Flow

internal class ChatRoomsRepositoryImpl(
    private val remoteSource: RemoteRoomsSource,
    private val localSource: LocalRoomsSource
) : ChatRoomsRepository {

    override suspend fun getLocalChatRoomsList(filter: FilterChatRoomsRequest): RequestResult<List<ChatRoom>> {
        return localSource.getChatRoomsList(filter)
    }

    override suspend fun observeLocalChatRooms(filter: FilterChatRoomsRequest): Flow<RequestResult<List<ChatRoom>>> {
        return localSource.loadChats(filter)
    }

    override suspend fun observeRemoteChatRooms(
        currentUserId: String,
        filter: FilterChatRoomsRequest
    ): Flow<RequestResult<List<ChatRoom>>> {
        return remoteSource.loadChats(currentUserId, filter)
    }

    /**
     * Passes the list to the local source as it is, and reports no result to the caller.
     */
    override suspend fun updateLocalChats(chats: List<ChatRoom>) {
        localSource.updateChats(chats)
    }

    override suspend fun observeRemoteChatRoomById(
        currentUserId: String,
        roomId: String
    ): Flow<RequestResult<ChatRoom>> {
        return remoteSource.loadChatById(currentUserId, roomId)
    }

    override suspend fun observeLocalChatRoomById(roomId: String): Flow<RequestResult<ChatRoom>> {
        return localSource.loadChatById(roomId)
    }

    override suspend fun updateRemoteChatRoom(request: UpdateChatRoomRequest): RequestResult<Unit> {
        return remoteSource.updateChat(request)
    }

    // Looks the room up locally first and falls back to the remote source when it isn't cached.
    override suspend fun findChatRoom(request: FindChatRoomRequest): RequestResult<ChatRoom?> {
        // The remote source is queried only when the lambda receives a null room. A room found
        // locally is wrapped in RequestResult.Success, so both branches hand map a RequestResult.
        return localSource.findChatRoom(request)
            .map { room ->
                if (room != null) RequestResult.Success(room)
                else remoteSource.findChatRoom(request)
            }
    }

    // Deletes the room remotely, then removes the local copy.
    override suspend fun deleteChatRoomById(currentUserId: String, roomId: String): RequestResult<Unit> {
        // The local delete runs only inside the lambda that map applies to the remote result, and
        // its return value becomes what the lambda yields in place of the remote one.
        return remoteSource.deleteChatRoomById(currentUserId, roomId)
            .map { localSource.deleteChatRoomById(roomId) }
    }

    override suspend fun createChatRoom(request: CreateChatRoomRequest): RequestResult<String> {
        return remoteSource.createChatRoom(request)
    }

    override suspend fun saveChatRoom(room: ChatRoom): RequestResult<Unit> {
        // The empty mapResult lambda drops whatever payload localSource.createChatRoom succeeds
        // with, which leaves the Unit result this contract declares.
        return localSource.createChatRoom(room).mapResult { }
    }

    override suspend fun updateRemoteChatRoomUnreadCount(
        roomId: String,
        unreadCount: Int,
        userId: String
    ): RequestResult<Unit> {
        return remoteSource.updateChatRoomUnreadCount(roomId, unreadCount, userId)
    }

    override suspend fun getLocalChatRoom(roomId: String): RequestResult<ChatRoom?> {
        return localSource.getChatRoom(roomId)
    }

    override suspend fun getRemoteChatRoom(currentUserId: String, roomId: String): RequestResult<ChatRoom> {
        return remoteSource.getChatRoom(currentUserId, roomId)
    }

    /**
     * The deleted-rooms stream comes only from the remote source; no local counterpart is
     * consulted here.
     */
    override suspend fun observeDeletedRooms(userId: String): Flow<RequestResult<List<ChatRoom>>> {
        return remoteSource.observeDeletedRooms(userId)
    }
}
