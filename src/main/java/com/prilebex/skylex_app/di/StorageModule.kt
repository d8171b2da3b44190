/*
 * Registers Koin singletons for local storage, built around one Room database. The database is
 * built once from the Android context. Each DAO definition fetches that same instance, so all DAOs
 * share one connection pool. Each storage class takes two dependencies that Koin resolves by type
 * when the storage is first requested.
 */
package com.prilebex.skylex_app.di

import android.content.Context
import androidx.room.Room
import com.prilebex.database.SkylexDatabase
import com.prilebex.database.deleted_rooms.DeletedRoomsStorage
import com.prilebex.database.messages.MessageAttachmentTypeConverter
import com.prilebex.database.messages.MessageSenderTypeConverter
import com.prilebex.database.messages.MessageTimeTypeConverter
import com.prilebex.database.messages.ReplyMessageTypeConverter
import com.prilebex.database.migration.DbMigrationFrom1To2
import com.prilebex.database.migration.DbMigrationFrom2To3
import com.prilebex.database.migration.DbMigrationFrom3To4
import com.prilebex.database.migration.DbMigrationFrom4To5
import com.prilebex.database.migration.DbMigrationFrom5To6
import com.prilebex.database.migration.DbMigrationFrom6To7
import com.prilebex.database.migration.DbMigrationFrom7To8
import com.prilebex.database.supports.SupportsStorage
import com.prilebex.database.tooltips.TooltipsStorage
import com.prilebex.database.user.ExtendedLawyerInfoStorage
import com.prilebex.database.user.ExtendedUserInfoStorage
import com.prilebex.database.user.UserInfoStorage
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val storageModule = module {
    single {
        UserInfoStorage(
            get(),
            get()
        )
    }

    single {
        ExtendedUserInfoStorage(
            get(),
            get()
        )
    }

    single {
        ExtendedLawyerInfoStorage(
            get(),
            get()
        )
    }

    // androidContext() only works if Koin was started with an Android context; otherwise resolving
    // this definition throws.
    single {
        createRoomDatabase(
            androidContext()
        )
    }

    // Calling the DAO accessor on the shared database keeps one DAO instance per type for the
    // whole app.
    single {
        get<SkylexDatabase>().chatRoomsDao()
    }

    single {
        get<SkylexDatabase>().chatRoomMessagesDao()
    }

    single {
        get<SkylexDatabase>().avatarsDao()
    }

    single {
        get<SkylexDatabase>().contactDao()
    }

    single {
        TooltipsStorage(
            get(),
            get(),
        )
    }
    single {
        DeletedRoomsStorage(
            get(),
            get(),
        )
    }
    single {
        SupportsStorage(
            get(),
            get(),
        )
    }
}

/**
 * The migrations form a chain from schema version 1 to 8, and Room applies the steps needed from
 * the installed version. If no path reaches the current schema, fallbackToDestructiveMigration
 * drops and recreates the tables, losing stored data.
 */
private fun createRoomDatabase(context: Context): SkylexDatabase {
    return Room.databaseBuilder(
        context,
        SkylexDatabase::class.java,
        "skylex-app-database"
    ).addTypeConverter(MessageSenderTypeConverter())
        .addTypeConverter(MessageTimeTypeConverter())
        .addTypeConverter(MessageAttachmentTypeConverter())
        .addTypeConverter(ReplyMessageTypeConverter())
        .addMigrations(
        DbMigrationFrom1To2(),
        DbMigrationFrom2To3(),
        DbMigrationFrom3To4(),
        DbMigrationFrom4To5(),
        DbMigrationFrom5To6(),
        DbMigrationFrom6To7(),
        DbMigrationFrom7To8()
    ).fallbackToDestructiveMigration().build()
}
