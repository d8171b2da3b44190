package com.prilebex.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * No table changes between versions 5 and 6; the step only lets Room raise the version.
 */
class DbMigrationFrom5To6 : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) = Unit
}
