/*
 * Checks the app's Room database exactly as the Koin storage module builds it. One test stores
 * messages and chat rooms through the DAOs and reads them back in query order. The other writes a
 * version-1 database file by hand with plain SQLite, then opens it through the app and expects
 * version 8 with its row kept. Each test gets the database from appDatabase, which starts Koin and
 * records the instance in db. The @After method then closes that database and stops Koin, so the
 * next test can start Koin again.
 */
package com.prilebex.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.prilebex.database.avatars.AvatarEntity
import com.prilebex.database.chat_room.ChatRoomEntity
import com.prilebex.database.chat_room.ChatRoomUserEntity
import com.prilebex.database.contacts.ContactEntity
import com.prilebex.database.messages.MessageAttachmentEntity
import com.prilebex.database.messages.MessageEntity
import com.prilebex.database.messages.MessageSenderEntity
import com.prilebex.database.messages.MessageTimeEntity
import com.prilebex.database.messages.ReplyMessageEntity
import com.prilebex.skylex_app.di.storageModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SkylexDatabaseTest {

    /**
     * The Robolectric application serves two purposes: it is Koin's androidContext, and it locates
     * the database file that the migration test writes.
     */
    private val context = RuntimeEnvironment.getApplication() as Context
    /**
     * Stays null until appDatabase runs, so the safe call in close skips closing the database when
     * a test never reached it.
     */
    private var db: SkylexDatabase? = null

    @After
    fun close() {
        db?.close()
        stopKoin()
    }

    /** The database as the app gets it: from its StorageModule through Koin. */
    private fun appDatabase() =
        startKoin { androidContext(context); modules(storageModule) }.koin.get<SkylexDatabase>().also { db = it }

    /**
     * Builds one room entity from an id and a time in milliseconds. Seconds come from integer
     * division, so 5_000 gives MessageTimeEntity(5, 0, 5_000). The two users are fixed, so the
     * same arguments always build an equal value, and the test can compare a stored row with a
     * freshly built one.
     */
    private fun room(id: String, millis: Long) = ChatRoomEntity(
        id, MessageTimeEntity(millis / 1000, 0, millis), 0, "hi $id",
        listOf(ChatRoomUserEntity("u1", 2, "Ann", "t1")), ChatRoomUserEntity("me", 0, "Me", "t0"),
        2, "u1", "Group $id", "avatar.png",
    )

    /**
     * Every message goes into room r1, with its time derived from millis as in room. The
     * attachment and the reply make the round trip cover the nested fields as well as the plain
     * columns.
     */
    private fun message(id: String, millis: Long) = MessageEntity(
        "r1", id, MessageSenderEntity("u1", "Ann"), MessageTimeEntity(millis / 1000, 0, millis), "text $id",
        true, 1, 0, listOf(MessageAttachmentEntity("a.pdf", 10, "pdf", "remote/a.pdf", "", 0)),
        ReplyMessageEntity("m0", "me", "Me", "earlier"),
    )

    @Test
    fun messagesAndChatRoomsRoundTripThroughTheDaos() = runBlocking(Dispatchers.IO) {
        val db = appDatabase()
        val messages = db.chatRoomMessagesDao()
        // The table is still empty, so the room has no last message.
        assertNull(messages.getRoomLastMessage("r1"))
        // The messages are inserted out of time order (2 s, 1 s, 3 s), so any ordering in the
        // reads below comes from the queries and not from insertion.
        messages.insertMessages(listOf(message("m2", 2_000), message("m1", 1_000), message("m3", 3_000)))
        // getRoomMessages returns the room's messages oldest first by time.
        assertEquals(listOf("m1", "m2", "m3"), messages.getRoomMessages("r1").map { it.messageId })
        // The last message is the one with the greatest time, m3, and it equals a rebuilt value,
        // so every stored field survived.
        assertEquals(message("m3", 3_000), messages.getRoomLastMessage("r1"))
        // The listed ids are left out. Passing m2 leaves m1 and m3, still in time order.
        assertEquals(listOf("m1", "m3"), messages.getRoomMessagesByIsd("r1", listOf("m2")).map { it.messageId })

        val rooms = db.chatRoomsDao()
        // Two rooms, one at 1 s and one at 5 s, so their order in the chat list is fixed by time.
        rooms.insertRoom(room("old", 1_000))
        rooms.insertRoom(room("new", 5_000))
        assertEquals(room("old", 1_000), rooms.getChatRoomById("old"))
        // the chat list comes newest first
        assertEquals(listOf("new", "old"), rooms.getAllChatRooms().first().map { it.roomId })
        rooms.deleteChatRoomById("old")
        // getChatRoomsList is the one-shot read of the same table, and after the delete only "new"
        // remains.
        assertEquals(listOf("new"), rooms.getChatRoomsList().map { it.roomId })
    }

    @Test
    fun fileDatabaseFromVersion1MigratesTo8KeepingItsRooms() = runBlocking(Dispatchers.IO) {
        // getDatabasePath points where the app opens DB_NAME. The parent directory may not exist
        // yet in a fresh Robolectric app, which is why mkdirs is called.
        val file = context.getDatabasePath(DB_NAME).apply { parentFile?.mkdirs() }
        // the schema at version 1: chat_room before 4->5 added lastMsgSenderId, roomName and roomAvatar
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE chat_room (roomId TEXT NOT NULL, lastMessageType INTEGER NOT NULL, lastMessageText TEXT NOT NULL, users TEXT NOT NULL, currentUser TEXT NOT NULL, type INTEGER NOT NULL, seconds INTEGER NOT NULL, nanoSeconds INTEGER NOT NULL, milliseconds INTEGER NOT NULL, PRIMARY KEY(roomId))")
            // One row, r1, with text "hello" and time 7 s / 7_000 ms spread over the three
            // separate time columns.
            old.execSQL(
                "INSERT INTO chat_room VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf("r1", 0, "hello", "[]", "", 0, 7, 0, 7_000)
            )
            // Stamping version 1 makes Room run every migration step from 1 up when the app opens
            // the file. The use block closes the file before that happens.
            old.version = 1
        }
        val db = appDatabase()

        // the app falls back to a destructive migration: a missing step would drop the old row
        val migrated = db.chatRoomsDao().getChatRoomById("r1")
        // The columns added by later steps read back as empty strings for the old row.
        assertEquals(listOf("hello", "", ""), listOf(migrated?.lastMessageText, migrated?.roomName, migrated?.roomAvatar))
        // The three old time columns come back combined into a single MessageTimeEntity.
        assertEquals(MessageTimeEntity(7, 0, 7_000), migrated?.lastMessageTime)
        assertEquals(8, db.openHelper.readableDatabase.version)
        // the tables the later steps created take rows
        db.chatRoomMessagesDao().insertMessage(message("m1", 1_000))
        db.avatarsDao().insertAvatar(AvatarEntity("u1", "f.png", "p/f.png", ""))
        // Contacts go in through insertContactsSafe, the same DAO entry the app uses for lists.
        db.contactDao().insertContactsSafe(listOf(ContactEntity("u1", "Ann", "+100", "")))
        // Each table created by the migration holds exactly the one row just written.
        assertEquals(1, db.chatRoomMessagesDao().getRoomMessages("r1").size)
        assertEquals("p/f.png", db.avatarsDao().getAllAvatars().single().path)
        assertEquals("Ann", db.contactDao().getAllContacts().single().name)
    }
}
