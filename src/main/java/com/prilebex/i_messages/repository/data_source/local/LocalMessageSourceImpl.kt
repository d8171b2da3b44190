/*
 * Adapts ChatRoomMessagesDao to LocalMessagesSource. Entities read from the DAO are turned into
 * domain Message objects with MessagesMapper.entityToInfo, and outgoing messages are turned into
 * entities with infoToEntity. Every one-shot call is wrapped in a try so a thrown Exception comes
 * back as RequestResult.Error. The only state is the injected DAO and mapper.
 */
package com.prilebex.i_messages.repository.data_source.local

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.mapResult
import com.prilebex.database.messages.ChatRoomMessagesDao
import com.prilebex.domain.messages.Message
import com.prilebex.i_messages.data.MessagesMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class LocalMessageSourceImpl(
    private val database: ChatRoomMessagesDao,
    private val mapper: MessagesMapper,
) : LocalMessagesSource {

    override suspend fun loadAllMessages(chatRoomId: String): RequestResult<List<Message>> {
        return try {
            val entities = database.getRoomMessages(chatRoomId)
            RequestResult.Success(entities.map(mapper::entityToInfo))
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    /**
     * Only the DAO call is inside the try; the entity is converted afterwards in mapResult, and a
     * null entity (empty room) stays null.
     */
    override suspend fun getMostRecentMessage(chatRoomId: String): RequestResult<Message?> {
        return (try {
            RequestResult.Success(database.getRoomLastMessage(chatRoomId))
        } catch (e: Exception) {
            RequestResult.Error(e)
        }).mapResult { entity ->
            entity?.let { mapper.entityToInfo(it) }
        }
    }

    override suspend fun saveMessages(messages: List<Message>): RequestResult<Unit> {
        return try {
            // The whole list is mapped before insertMessages runs, so a mapper exception means
            // nothing is inserted.
            messages.map(mapper::infoToEntity).run {
                database.insertMessages(this)
            }
            RequestResult.Success(Unit)
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    /**
     * There is no try here: every emission is wrapped as Success, and an error raised by the DAO
     * flow reaches the collector as a flow exception rather than as RequestResult.Error.
     */
    override suspend fun observeMessages(roomId: String): Flow<RequestResult<List<Message>>> {
        return database.observeRoomMessages(roomId).map { messages ->
            RequestResult.Success(
                messages.map(mapper::entityToInfo)
            )
        }
    }

    override suspend fun loadMessagesByIsd(
        roomId: String,
        ids: List<String>
    ): RequestResult<List<Message>> {
        return try {
            // Loads the whole room and filters in memory, so the cost grows with room size times
            // ids size. For example, ids ["a","b"] in a room holding a and c returns only a.
            // Unknown ids are dropped silently, and the result keeps the DAO's order, not the
            // order of ids.
            val entities = database.getRoomMessages(roomId).filter { it.messageId in ids }
            RequestResult.Success(entities.map(mapper::entityToInfo))
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    override suspend fun removeMessages(ids: List<String>): RequestResult<Unit> {
        return try {
            // Deletes by message id alone, with no room scope, unlike the remote removeMessages.
            database.deleteMessagesByIds(ids)
            RequestResult.Success(Unit)
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

}
