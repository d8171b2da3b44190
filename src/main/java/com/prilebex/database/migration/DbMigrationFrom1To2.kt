/*
 * Runs raw SQL whose columns, key and index must match the Room entity, or Room's schema check
 * fails when the database opens.
 */
package com.prilebex.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds the message cache (MessageEntity) next to chat_room, with its roomId index.
 */
class DbMigrationFrom1To2 : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The composite key lets the same messageId exist in different rooms. IF NOT EXISTS makes
        // a rerun harmless.
        database.execSQL("CREATE TABLE IF NOT EXISTS Massages (roomId TEXT NOT NULL, messageId TEXT NOT NULL, sender TEXT NOT NULL, msgTime TEXT NOT NULL, text TEXT NOT NULL, isIncoming INTEGER NOT NULL, status INTEGER NOT NULL, type INTEGER NOT NULL, attachments TEXT NOT NULL, replyMessage TEXT NOT NULL, PRIMARY KEY(messageId, roomId))")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_Massages_roomId ON Massages (roomId)")
    }
}
