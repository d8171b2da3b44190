/*
 * Room migration from schema 7 to 8 that creates the contacts table, keyed by userId.
 */
package com.prilebex.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class DbMigrationFrom7To8 : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Every column except the key defaults to an empty string.
        database.execSQL("CREATE TABLE IF NOT EXISTS contacts (userId TEXT NOT NULL, name TEXT NOT NULL DEFAULT '', phoneNumber TEXT NOT NULL DEFAULT '', avatar TEXT NOT NULL DEFAULT '', PRIMARY KEY(userId))")
    }
}
