package com.prilebex.database.chat_room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
abstract class ChatRoomsDao {

    /**
     * REPLACE keeps the last of several rooms with the same roomId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertList(list: List<ChatRoomEntity>)

    /**
     * REPLACE overwrites any row with the same roomId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertRoom(room: ChatRoomEntity)

    @Update
    abstract fun updateChatRoom(room: ChatRoomEntity)

    // Replaces every stored room with the given list
    @Transaction
    open fun insertAll(chatRooms: List<ChatRoomEntity>) {
        // Deletion comes first in one transaction, so a failed insert rolls it back.
        deleteAllChatRooms()
        insertList(chatRooms)
    }

    /**
     * The Flow emits the full list again after each change to chat_room.
     */
    @Query("SELECT * FROM chat_room ORDER BY milliseconds DESC")
    abstract fun getAllChatRooms(): Flow<List<ChatRoomEntity>>

    @Query("SELECT * FROM chat_room ORDER BY milliseconds DESC")
    abstract fun getChatRoomsList(): List<ChatRoomEntity>

    @Query("SELECT * FROM chat_room WHERE roomId = :id LIMIT 1")
    abstract fun getChatRoomById(id: String): ChatRoomEntity?

    @Query("DELETE FROM chat_room")
    abstract fun deleteAllChatRooms()

    @Query("DELETE FROM chat_room WHERE roomId = :id ")
    abstract suspend fun deleteChatRoomById(id: String)
}
