package com.prilebex.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * No table changes between versions 2 and 3; the step only lets Room raise the version.
 */
class DbMigrationFrom2To3 : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) = Unit
}
