/*
 * Wires ChatRoomsInteractor by hand over an in-memory Room database, Firestore, and an
 * AuthInteractor signed in by phone. A fixed feature request answers with empty contacts, avatars
 * and users. The tests check that asking twice for a room with the same user returns one room, and
 * that deleting a group of three removes only the current user from it.
 */
package com.prilebex.i_chat_rooms

import android.app.Activity
import androidx.room.Room
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.base.utils.RequestResult
import com.prilebex.database.SkylexDatabase
import com.prilebex.database.deleted_rooms.DeletedRoomsStorage
import com.prilebex.database.messages.MessageAttachmentTypeConverter
import com.prilebex.database.messages.MessageSenderTypeConverter
import com.prilebex.database.messages.MessageTimeTypeConverter
import com.prilebex.database.messages.ReplyMessageTypeConverter
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_auth.SendCodeResult
import com.prilebex.i_chat_rooms.data.CreateChatRoomUserRequest
import com.prilebex.i_chat_rooms.data.DeletedRoomsManager
import com.prilebex.i_chat_rooms.mapper.ChatRoomsMapper
import com.prilebex.i_chat_rooms.observer.ChatRoomByIdObserver
import com.prilebex.i_chat_rooms.observer.ChatsWithAvatarsObserver
import com.prilebex.i_chat_rooms.observer.RemoteChatRoomsObserver
import com.prilebex.i_chat_rooms.repository.ChatRoomsRepositoryImpl
import com.prilebex.i_chat_rooms.repository.data_source.local.LocalRoomsSourceImpl
import com.prilebex.i_chat_rooms.repository.data_source.remote.RemoteRoomsSourceImpl
import com.prilebex.firebase.getSnapshot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST) // Firebase callbacks run on the main looper
class ChatRoomsInteractorTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Built in memory, with each of the four message type converters passed in as an instance.
     * Each test instance therefore starts with empty tables.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, SkylexDatabase::class.java)
        .addTypeConverter(MessageSenderTypeConverter()).addTypeConverter(MessageTimeTypeConverter())
        .addTypeConverter(MessageAttachmentTypeConverter()).addTypeConverter(ReplyMessageTypeConverter())
        .allowMainThreadQueries().build()
    private val firestore = FirebaseFirestore.getInstance()
    /**
     * A current activity is set on the main thread because requestSmsCode needs one, as signIn
     * below relies on.
     */
    private val auth = AuthInteractor(FirebaseAuth.getInstance(), CurrentActivityHolder().apply {
        InstrumentationRegistry.getInstrumentation().runOnMainSync { currentActivity = Activity() }
    }, emptyList())
    /**
     * One DeletedRoomsManager instance is shared by RemoteChatRoomsObserver and the interactor, so
     * both see the same deleted-room record.
     */
    private val deleted = DeletedRoomsManager(DeletedRoomsStorage(Gson(), context.getSharedPreferences("t", 0)))

    private val featureRequest = object : ChatRoomsFeatureRequest {
        // Reads auth.userId at call time, so after signIn it reports the signed-in user rather
        // than an empty id.
        override fun getUserId() = auth.userId
        override fun getLocalSupportIds() = emptyList<String>()
        // The phone matches the number signIn uses.
        override fun getUserInfo() = UserInfo(auth.userId, "Ann", "", "Lee", "+16505550101", false, "t0")
        override suspend fun getDbContacts() = RequestResult.Success(emptyList<ContactInfo>())
        override suspend fun loadUsersAvatars(ids: List<String>) = RequestResult.Success(emptyList<UserAvatarInfo>())
        override suspend fun loadUsersInfo(ids: List<String>) = RequestResult.Success(emptyList<UserInfo>())
        override suspend fun getLocalAllAvatarsInfo() = RequestResult.Success(emptyList<UserAvatarInfo>())
    }

    /**
     * A single mapper serves both data sources, and a single repository serves all three observers
     * and the interactor.
     */
    private val interactor = ChatRoomsMapper(AnalyticsInteractor(emptyList())).let { mapper ->
        val repository = ChatRoomsRepositoryImpl(
            RemoteRoomsSourceImpl(firestore, mapper), LocalRoomsSourceImpl(db.chatRoomsDao(), mapper)
        )
        ChatRoomsInteractor(auth, repository, featureRequest, ChatsWithAvatarsObserver(repository, featureRequest),
            ChatRoomByIdObserver(repository, featureRequest), RemoteChatRoomsObserver(repository, featureRequest, deleted),
            deleted)
    }

    /**
     * Any non-Success result fails the test here, because the cast throws ClassCastException.
     */
    private fun <T> success(result: RequestResult<T>) = (result as RequestResult.Success<T>).data

    private suspend fun signIn() {
        // Requests a code for the fixed number and signs in with the code reported as sent to it.
        val sent = success(auth.requestSmsCode("+16505550101").first()) as SendCodeResult.CodeSent
        auth.signInWith(PhoneAuthProvider.getCredential(sent.verificationId, PhoneAuthProvider.sentCode("+16505550101")!!))
    }

    /**
     * Reads the room's document straight from the chat_rooms collection, so the check sees what is
     * stored remotely and not what the interactor returns.
     */
    private suspend fun remoteRoom(id: String) = firestore.collection("chat_rooms").document(id).getSnapshot()

    @After
    fun close() = db.close()

    @Test
    fun chatRoomIsCreatedOnce() = runBlocking {
        signIn()
        val bob = UserInfo("bob", "Bob", "", "Ray", "+2", true, "t2")
        // The Success data is nullable, and !! fails the test if no room came back. The users are
        // listed with the current user first, then Bob.
        val room = success(interactor.createChatRoomIfNeeded(bob, RoomType.Default))!!
        assertEquals(listOf(auth.userId, "bob"), room.users.map { it.id })
        // asked again, the same room is found instead of a second one
        assertEquals(room.roomId, success(interactor.createChatRoomIfNeeded(bob, RoomType.Default))!!.roomId)
        // Reading the room back by id returns a value equal to the one createChatRoomIfNeeded
        // produced.
        assertEquals(room, success(interactor.getRoomInfo(room.roomId)))
    }

    @Test
    fun deletingAGroupOfThreeOnlyLeavesIt() = runBlocking {
        signIn()
        val others = listOf(CreateChatRoomUserRequest("bob", "Bob", "t2"), CreateChatRoomUserRequest("cy", "Cy", "t3"))
        // A group with the current user plus Bob and Cy, three members in all.
        val group = success(interactor.createGroupChatRoom("Team", "", others))!!

        success(interactor.deleteChatRoomById(group.roomId))
        // The document still exists after the delete, because leaving a group of three only
        // removes the current user from it.
        val remaining = success(remoteRoom(group.roomId))
        // user_ids keeps the other two members, in their original order.
        assertEquals(listOf("bob", "cy"), remaining.get("user_ids"))
        assertFalse((remaining.get("users") as Map<*, *>).containsKey(auth.userId))
    }
}
