/*
 * Room migration from schema 4 to 5 that adds three text columns to chat_room.
 */
package com.prilebex.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class DbMigrationFrom4To5 : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The empty-string default is needed because SQLite will not add a NOT NULL column without
        // a default.
        database.execSQL("ALTER TABLE chat_room ADD COLUMN lastMsgSenderId TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE chat_room ADD COLUMN roomName TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE chat_room ADD COLUMN roomAvatar TEXT NOT NULL DEFAULT ''")
    }
}
