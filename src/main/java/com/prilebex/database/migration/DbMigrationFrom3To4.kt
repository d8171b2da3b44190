package com.prilebex.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * No table changes between versions 3 and 4; the step only lets Room raise the version.
 */
class DbMigrationFrom3To4 : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) = Unit
}
