/*
 * Room migration from schema 6 to 7 that creates the users_avatars table, keyed by userId.
 */
package com.prilebex.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class DbMigrationFrom6To7 : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS turns this statement into a no-op when the table already exists.
        database.execSQL("CREATE TABLE IF NOT EXISTS users_avatars (userId TEXT NOT NULL, fileName TEXT NOT NULL DEFAULT '', path TEXT NOT NULL DEFAULT '', description TEXT NOT NULL DEFAULT '', PRIMARY KEY(userId))")
    }
}
