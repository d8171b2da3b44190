package com.prilebex.skylex_app.chat

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.notification.NotificationType
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_chat_rooms.data.CreateChatRoomUserRequest
import com.prilebex.i_messages.MessagesInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.main.MainActivity
import com.prilebex.skylex_app.view.ChatRoomView
import com.prilebex.skylex_app.view.GroupChatRoomView
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Chats as a signed-in user sees them, with users made on the stand-ins of Firebase. Native graphics gives these
 * tests their own sandbox, so DateFormatterExt's formats (made in the default time zone) don't reach other tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatsTest {

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        stopKoin()
    }

    @Test
    fun `opening a chat with unread messages clears its count`() {
        val ann = signIn("+15550100001", "Ann", "Lee")
        signIn("+15550100002", "Bob", "Ray")
        val room = await { get<ChatRoomsInteractor>().createChatRoomIfNeeded(ann, RoomType.Default) }
            .let { (it as RequestResult.Success).data!! }
        repeat(2) { send(room, "hello $it") }
        signIn("+15550100001", "Ann", "Lee")
        assertEquals(2L, unreadCount(room.roomId, ann.id))

        val activity = start()
        val row = waitFor("the chat's row") { activity.tab(R.id.action_chats).find<ChatRoomView>() }
        row.performClick()
        waitFor("the chat read") { unreadCount(room.roomId, ann.id).takeIf { it == 0L } }
        waitFor("the messages") { activity.find { it is TextView && it.text.toString() == "hello 1" } }
        activity.onBackPressed()
        waitFor("the row without a count") {
            activity.tab(R.id.action_chats).find<ChatRoomView>()?.findViewById<View>(R.id.v_count)
                ?.takeIf { it.visibility == View.GONE }
        }
    }

    @Test
    fun `an own message in a group shows the sender's name`() {
        val bob = signIn("+15550100002", "Bob", "Ray")
        signIn("+15550100001", "Ann", "Lee")
        val group = await {
            get<ChatRoomsInteractor>().createGroupChatRoom("Team", "", listOf(CreateChatRoomUserRequest(bob.id, bob.fullName, bob.fcmToken)))
        }.let { (it as RequestResult.Success).data!! }
        send(group, "hi all")

        val activity = start()
        val row = waitFor("the group's row") { activity.tab(R.id.action_chats).find { it is GroupChatRoomView } }
        row.performClick()
        val name = waitFor("the sender's name") { activity.find { it.id == R.id.tv_sender_name } as TextView? }
        assertEquals("Ann Lee", name.text.toString())
    }

    @Test
    fun `contacts of one letter share one header, and an empty name is listed`() {
        val phoneBook = listOf("Bill" to "+15550100011", "bobby" to "+15550100012", "" to "+15550100013")
        phoneBook.forEach { (name, phone) -> signIn(phone, name.ifEmpty { "Nameless" }, "Doe") }
        signIn("+15550100001", "Ann", "Lee")
        PhoneBook.rows = phoneBook
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)

        val activity = start()
        val newChat = waitFor("the new chat button") { activity.tab(R.id.action_chats).find { it.id == R.id.btn_new_chat } }
        newChat.performClick()
        waitFor("the contacts") { activity.find { it is TextView && it.text.toString() == "bobby" } }
        val titles = mutableListOf<String>()
        activity.find { it.id == R.id.tv_title && titles.add((it as TextView).text.toString()) && false }
        assertEquals(listOf("", "B"), titles.filter { it.length <= 1 })
    }

    @Test
    fun `the support quick replies show once after coming back to the main flow`() {
        signIn("+15550100001", "Ann", "Lee")
        val activity = start()
        fun quickReplies() = activity.find { it.id == R.id.rv_respond_messages } as RecyclerView?
        waitFor("the quick replies") { activity.tab(R.id.action_support); quickReplies()?.takeIf { it.childCount > 0 } }
        val newChat = waitFor("the new chat button") { activity.tab(R.id.action_chats).find { it.id == R.id.btn_new_chat } }
        newChat.performClick()
        waitFor("the new chat screen") { activity.find { it.id == R.id.btn_new_chat }.let { if (it == null) true else null } }
        activity.onBackPressed()
        assertEquals(3, waitFor("the quick replies again") { activity.tab(R.id.action_support); quickReplies()?.takeIf { it.childCount > 0 } }.adapter!!.itemCount)
    }

    private fun send(room: ChatRoom, text: String) {
        await { get<MessagesInteractor>().sendMessage(room, text, MessageType.Default, NotificationType.Default, null) }
    }

    private fun unreadCount(roomId: String, userId: String): Long? {
        var count: Long? = null
        FirebaseFirestore.getInstance().collection("chat_rooms").document(roomId).get()
            .addOnSuccessListener { count = it.get("users.$userId.unread_msg_nbr") as? Long }
        shadowOf(getMainLooper()).idle()
        return count
    }

    /** Signs in with the number's SMS code and names the user, as the sign-up screens do. */
    private fun signIn(phone: String, name: String, secondName: String): UserInfo {
        var verificationId: String? = null
        PhoneAuthProvider.verifyPhoneNumber(
            PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance()).setPhoneNumber(phone)
                .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    override fun onVerificationCompleted(credential: PhoneAuthCredential) = Unit
                    override fun onVerificationFailed(exception: FirebaseException) = throw exception
                    override fun onCodeSent(id: String, token: PhoneAuthProvider.ForceResendingToken) {
                        verificationId = id
                    }
                }).build()
        )
        shadowOf(getMainLooper()).idle()
        val credential = PhoneAuthProvider.getCredential(verificationId!!, PhoneAuthProvider.sentCode(phone)!!)
        FirebaseAuth.getInstance().signInWithCredential(credential)
        val users = get<UserInteractor>()
        await { users.createUserIfNeeded(FirebaseAuth.getInstance().currentUser!!.uid, phone) }
        await { users.updateSelfUserInfo(false, name, secondName) }
        return users.userInfo
    }

    /** Starts the app from the launcher and closes the first-run instructions over the main flow. */
    private fun start(): MainActivity =
        Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        ).setup().get().also { activity ->
            waitFor("the instructions") { activity.find { it.id == R.id.btn_close } }.performClick()
        }

    private inline fun <reified T : Any> get(): T = GlobalContext.get().get(T::class)

    private fun <T> await(block: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        waitFor("a call to finish") { job.isCompleted.takeIf { it } }
        return runBlocking { job.await() }
    }

    /** Runs the main looper (in real time too: some work waits on background dispatchers) until [found]. */
    private fun <T : Any> waitFor(what: String, found: () -> T?): T {
        val until = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < until) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
            found()?.let { return it }
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
        throw AssertionError()
    }

    /** Clicks the main flow's tab, once the main flow shows. */
    private fun MainActivity.tab(id: Int) = apply { findViewById<View>(id)?.performClick() }

    private inline fun <reified T : View> MainActivity.find(): T? = find { it is T } as T?

    /** The first shown view that [matches]. */
    private fun MainActivity.find(matches: (View) -> Boolean): View? = find(window.decorView, matches)

    private fun find(view: View, matches: (View) -> Boolean): View? {
        if (!view.isShown) return null
        if (matches(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), matches)?.let { return it }
        return null
    }
}

/** The phone book (ContactsContract's phones), with the rows a test gives it. */
class PhoneBook : ContentProvider() {
    companion object {
        var rows = listOf<Pair<String, String>>()
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER))
            .apply { rows.forEach { (name, phone) -> addRow(arrayOf(name, phone)) } }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
