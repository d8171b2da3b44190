package com.prilebex.i_chat_rooms.repository.data_source.local

import com.prilebex.base.utils.RequestResult
import com.prilebex.database.chat_room.ChatRoomsDao
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.i_chat_rooms.data.FindChatRoomRequest
import com.prilebex.i_chat_rooms.mapper.ChatRoomsMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

/**
 * Local chat-room store on top of the DAO. Each method converts between entities and domain rooms
 * through the mapper. Most methods catch DAO exceptions and return them as RequestResult.Error
 * instead of throwing.
 */
internal class LocalRoomsSourceImpl(
    private val db: ChatRoomsDao,
    private val mapper: ChatRoomsMapper
) : LocalRoomsSource {

    /**
     * Every stored room is mapped first and then filtered in memory, so the filter sees domain
     * rooms rather than entities. There is no try/catch, so a DAO exception reaches the caller.
     */
    override suspend fun getChatRoomsList(filter: FilterChatRoomsRequest): RequestResult<List<ChatRoom>> {
        val chatRoomsList = db.getChatRoomsList().map {
            mapper.entityToInfo(it)
        }.filter {
            filter.filterRoom(it)
        }

        return RequestResult.Success(chatRoomsList)
    }

    override suspend fun loadChats(filter: FilterChatRoomsRequest): Flow<RequestResult<List<ChatRoom>>> {
        // Each emission of the DAO flow is remapped and refiltered as a whole list. Emissions are
        // always Success, and an empty table gives Success(emptyList()).
        return db.getAllChatRooms().map { entities ->
            val mappedEntities = entities.map { mapper.entityToInfo(it) }
            RequestResult.Success(mappedEntities.filter {
                filter.filterRoom(it)
            })
        }
    }

    override suspend fun updateChats(chats: List<ChatRoom>): RequestResult<Unit> {
        return try {
            // Each room is upserted one at a time: an existing id is updated, otherwise the room
            // is inserted. An exception partway through returns Error, with the earlier rooms
            // already written.
            chats.forEach { chatRoom ->
                val entity = db.getChatRoomById(chatRoom.roomId)
                if (entity != null) {
                    db.updateChatRoom(mapper.infoToEntity(chatRoom))
                } else {
                    db.insertRoom(mapper.infoToEntity(chatRoom))
                }
            }
            RequestResult.Success(Unit)
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    override suspend fun findChatRoom(request: FindChatRoomRequest): RequestResult<ChatRoom?> {
        return try {
            // Matching runs on entities before mapping, checking current user id, recipient ids
            // and room type. Only the first entity that passes all three is mapped, and no match
            // gives Success(null).
            val chat = db.getChatRoomsList().firstOrNull {
                request.isCurrentUserIdValid(it.currentUser.id) &&
                        request.isRecipientUsersIdsValid(it.users.map { it.id }) &&
                        request.isRoomTypeValid(it.type)
            }
            RequestResult.Success(chat?.let {
                mapper.entityToInfo(chat)
            })
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    override suspend fun createChatRoom(chatRoom: ChatRoom): RequestResult<Unit> {
        return try {
            // Unlike updateChats, this makes no check for an existing id before inserting.
            db.insertRoom(mapper.infoToEntity(chatRoom))
            RequestResult.Success(Unit)
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    override suspend fun getChatRoom(roomId: String): RequestResult<ChatRoom?> {
        return try {
            val chatRoom = db.getChatRoomById(roomId)
            // A missing id gives Success(null), not Error.
            RequestResult.Success(chatRoom?.let {
                mapper.entityToInfo(it)
            })
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    override suspend fun deleteChatRoomById(roomId: String): RequestResult<Unit> {
        return try {
            db.deleteChatRoomById(roomId)
            RequestResult.Success(Unit)
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    override suspend fun loadChatById(roomId: String): Flow<RequestResult<ChatRoom>> {
        // mapNotNull drops emissions in which the room is absent, so nothing is emitted while the
        // room does not exist, for example after it is deleted.
        return db.getAllChatRooms().mapNotNull { entities ->
            entities.firstOrNull { it.roomId == roomId }
        }.map {
            RequestResult.Success(mapper.entityToInfo(it))
        }
    }
}
