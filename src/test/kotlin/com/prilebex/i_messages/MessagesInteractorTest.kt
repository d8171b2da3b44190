/*
 * Wires MessagesInteractor by hand over an in-memory Room database and Firestore. The fixed
 * feature request makes uploads, notifications and room updates succeed without further work. The
 * test sends two messages into a fresh room, with the second a second later, and loads the room's
 * initial messages. It expects one emission listing them oldest first, and expects
 * ChatMessagesManager to show them newest first.
 */
package com.prilebex.i_messages

import android.os.Looper
import androidx.room.Room
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.base.utils.RequestResult
import com.prilebex.database.SkylexDatabase
import com.prilebex.database.messages.MessageAttachmentTypeConverter
import com.prilebex.database.messages.MessageSenderTypeConverter
import com.prilebex.database.messages.MessageTimeTypeConverter
import com.prilebex.database.messages.ReplyMessageTypeConverter
import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.domain.messages.MessageTime
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.notification.NotificationType
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_messages.data.MessageAttachmentFactory
import com.prilebex.i_messages.data.MessagesMapper
import com.prilebex.i_messages.data.NewMessagesManager
import com.prilebex.i_messages.helper.MessagesMatchHelper
import com.prilebex.i_messages.repository.MessagesRepositoryImpl
import com.prilebex.i_messages.repository.data_source.local.LocalMessageSourceImpl
import com.prilebex.i_messages.repository.data_source.remote.RemoteMessageSourceImpl
import com.prilebex.skylex_app.features.chat.utils.ChatMessagesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagesInteractorTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Built in memory, with the message type converters passed in as instances. Each test instance
     * starts with no cached messages.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, SkylexDatabase::class.java)
        .addTypeConverter(MessageSenderTypeConverter()).addTypeConverter(MessageTimeTypeConverter())
        .addTypeConverter(MessageAttachmentTypeConverter()).addTypeConverter(ReplyMessageTypeConverter())
        .allowMainThreadQueries().build()
    private val dao = db.chatRoomMessagesDao()
    /**
     * Used by onMain. Unconfined lets each block start on the calling thread and continue wherever
     * its callbacks resume it.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val me = UserInfo("me", "Ann", "", "Lee", "+1", false, "t0")
    /**
     * The nanoTime suffix makes the room id new for each instance, so remote messages left from
     * other runs never appear in it. The current user "me" is also one of the room's two users.
     */
    private val room = ChatRoom(
        "room_${System.nanoTime()}", MessageTime(0, 0), "", listOf(ChatRoomUser("me", 0, "Ann Lee", "t0"),
            ChatRoomUser("u2", 0, "Bob", "t2")), ChatRoomUser("me", 0, "Ann Lee", "t0"), MessageType.Default,
        RoomType.Default, "", "", "",
    )

    /**
     * Every call that would reach beyond message storage returns Success or Unit at once, and
     * getRoomInfo always returns the same room. sendMessage therefore only touches the message
     * repository.
     */
    private val featureRequest = object : MessagesFeatureRequest {
        override fun getUserInfo() = me
        override fun getCurrentUserId() = me.id
        override suspend fun getRoomInfo(roomId: String) = RequestResult.Success(room)
        override fun startFileUploading(roomId: String, messageId: String, attachment: MessageAttachment,
            notificationType: NotificationType) = Unit
        override fun getFileSentChatRoomText(type: AttachmentType) = "File"
        override fun fileSentPushMessage(type: AttachmentType) = "File sent"
        override suspend fun sendNotification(sender: UserInfo, message: String, chatRoom: ChatRoom, msgTime: Long,
            notificationType: NotificationType) = RequestResult.Success(Unit)
        override suspend fun updateChatRoomInfo(roomId: String, roomUsers: List<ChatRoomUser>,
            lastMessageTime: MessageTime?, lastMessageText: String?, lastMessageType: MessageType?,
            unreadCount: Long?) = RequestResult.Success(Unit)
        override suspend fun updateAllFieldsChatRoomInfo(roomId: String, roomUsers: List<ChatRoomUser>,
            lastMessageTime: MessageTime?, lastMessageText: String?, lastMessageType: MessageType?,
            unreadCount: Long?) = RequestResult.Success(Unit)
        override suspend fun updateRoomUnreadMsgsCount(unreadCount: Int, roomId: String) = RequestResult.Success(Unit)
        override suspend fun getDbContacts() = RequestResult.Success(emptyList<ContactInfo>())
    }

    /**
     * A single mapper serves both the remote and the local message source.
     */
    private val interactor = MessagesMapper().let { mapper ->
        val repository = MessagesRepositoryImpl(
            RemoteMessageSourceImpl(FirebaseFirestore.getInstance(), mapper), LocalMessageSourceImpl(dao, mapper)
        )
        MessagesInteractor(repository, NewMessagesManager(repository), featureRequest,
            MessageAttachmentFactory(context), MessagesMatchHelper(featureRequest))
    }

    @After
    fun close() {
        // The scope is cancelled before the database closes, so no block launched by onMain can
        // still be running against it.
        scope.cancel()
        db.close()
    }

    /** Firebase calls its listeners on the main thread: run the call there and let the main looper work. */
    private fun <T> onMain(block: suspend () -> T): T {
        var result: Result<T>? = null
        // runCatching keeps any exception so that getOrThrow rethrows it on the test thread.
        scope.launch { result = runCatching { block() } }
        // Idles the main looper at most 50 times, stopping early once result is set. If it is
        // still unset after that, result!! fails the test.
        repeat(50) { if (result == null) shadowOf(Looper.getMainLooper()).idle() }
        return result!!.getOrThrow()
    }

    private fun <T> success(result: RequestResult<T>) = (result as RequestResult.Success<T>).data

    /**
     * Sends a Default text message into room and fails unless the interactor returns Success.
     */
    private fun send(text: String) =
        success(onMain { interactor.sendMessage(room, text, MessageType.Default, NotificationType.Default, null) })

    @Test
    fun initialLoadListsTheRoomsMessagesNewestFirst() {
        send("first")
        // a later second: Room orders by the stored time's text, where nanoseconds of one second
        // with fewer digits sort after more (95000000 after 105000000)
        Thread.sleep(1010 - System.currentTimeMillis() % 1000)
        // The sleep lands 10 ms past the next whole second, so this message's seconds field is one
        // greater than the first's. For example, at a clock of 12_345_678 ms the remainder is 678,
        // the sleep is 332 ms, and the send happens at 12_346_010 ms.
        send("second")

        // toList collects every emission until the flow completes.
        val emitted = onMain { interactor.loadInitialMessages(room.roomId).toList() }
        // nothing cached yet: one emission, after the remote load
        assertEquals(listOf(listOf("first", "second")), emitted.map { r -> success(r).map { it.text } })
        // the chat screen lists them newest first, as it does new messages
        val shown = ChatMessagesManager().apply { addInitialMessages(success(emitted.single())) }.messages
        // Each shown entry wraps its message in data.
        assertEquals(listOf("second", "first"), shown.map { it.data.text })
    }
}
