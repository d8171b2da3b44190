/*
 * Declares the Room database with four entity tables and the converters for chat room user fields.
 * Room generates the implementation, and each DAO is obtained from a built instance through its
 * abstract accessor.
 */
package com.prilebex.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.prilebex.database.avatars.AvatarEntity
import com.prilebex.database.avatars.AvatarsDao
import com.prilebex.database.chat_room.ChatRoomEntity
import com.prilebex.database.chat_room.ChatRoomUserListTypeConverter
import com.prilebex.database.chat_room.ChatRoomUserTypeConverter
import com.prilebex.database.chat_room.ChatRoomsDao
import com.prilebex.database.contacts.ContactEntity
import com.prilebex.database.contacts.ContactsDao
import com.prilebex.database.messages.ChatRoomMessagesDao
import com.prilebex.database.messages.MessageEntity

@Database(
    entities = [
        ChatRoomEntity::class,
        MessageEntity::class,
        ContactEntity::class,
        AvatarEntity::class,
    ],
    version = DB_VERSION
)
/**
 * Converters registered at database level apply to every entity and DAO in it.
 */
@TypeConverters(
    value = [
        ChatRoomUserListTypeConverter::class,
        ChatRoomUserTypeConverter::class,
    ]
)
abstract class SkylexDatabase : RoomDatabase() {
    abstract fun chatRoomsDao(): ChatRoomsDao
    abstract fun chatRoomMessagesDao(): ChatRoomMessagesDao
    abstract fun contactDao(): ContactsDao
    abstract fun avatarsDao(): AvatarsDao
}

/**
 * Room compares this value with the one stored on the device. Changing the entities without
 * raising it, or raising it without a migration or a destructive fallback, makes opening the
 * database fail.
 */
const val DB_VERSION = 8

const val DB_NAME = "skylex-app-database"
