/*
 * Reads, writes and deletes chat message rows in the Massages table through Room, which generates
 * each abstract method from its annotation. Reads filter by roomId and sort by msgTime, as a live
 * Flow or as one-shot lists; inserts overwrite rows with an existing key.
 */
package com.prilebex.database.messages

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
abstract class ChatRoomMessagesDao {
    @Query("SELECT * FROM Massages WHERE roomId = :roomId ORDER BY  msgTime")
    abstract fun observeRoomMessages(roomId: String): Flow<List<MessageEntity>>

    @Query("SELECT * FROM Massages WHERE roomId = :roomId ORDER BY  msgTime")
    abstract fun getRoomMessages2(roomId: String): List<MessageEntity>

    /**
     * Excludes the ids in isd and returns at most the 50 earliest remaining messages.
     */
    @Query("SELECT * FROM Massages WHERE roomId = :roomId AND messageId NOT IN (:isd) ORDER BY  msgTime LIMIT 50")
    abstract fun getRoomMessagesByIsd(roomId: String, isd: List<String>):List<MessageEntity>

    @Query("SELECT * FROM Massages WHERE roomId = :roomId ORDER BY  msgTime")
    abstract fun getRoomMessages(roomId: String): List<MessageEntity>

    @Query("SELECT * FROM Massages WHERE roomId = :roomId ORDER BY  msgTime DESC LIMIT 1")
    abstract fun getRoomLastMessage(roomId: String): MessageEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMessage(message: MessageEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMessages(messages: List<MessageEntity>)

    /**
     * Matches on messageId alone, so rows with that id are removed from every room.
     */
    @Query("DELETE FROM Massages WHERE messageId IN (:ids)")
    abstract fun deleteMessagesByIds(ids: List<String>)

    @Query("DELETE FROM Massages")
    abstract fun deleteMessages()
}
