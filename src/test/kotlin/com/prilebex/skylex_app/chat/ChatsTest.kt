/*
 * Runs the whole app under Robolectric through AppDriver: a user signs up through the real screens
 * and then acts on chats, and the results are read back through FirebaseFirestore, FirebaseAuth
 * and FirebaseMessaging. The SignedOutApp rule starts each test signed out. signUp, chats and
 * chatWithBob bring the app to a known screen, and the helpers below seed room and message
 * documents in the shapes the app writes, then read message texts, unread counts and pushes back.
 * Uploads need the system's part played by hand: startedUploads fires the scheduled alarms and
 * collects FileUploadingService intents, and uploaded runs those services and waits for the
 * message to be stored.
 */
package com.prilebex.skylex_app.chat

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.notification.NotificationType
import com.prilebex.i_messages.MessagesFeatureRequest
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.chat.dialog.message_action.MessageActionDialog
import com.prilebex.skylex_app.features.chat_room.ChatRoomFragment
import com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms.ChatRoomsFragment
import com.prilebex.skylex_app.features.create_chat.CreateChatFragment
import com.prilebex.skylex_app.features.file_upload.FileUploadingService
import com.prilebex.skylex_app.features.group_chat_room.GroupChatRoomFragment
import com.prilebex.skylex_app.features.select_file.SelectFileTypeDialog
import com.prilebex.skylex_app.features.tooltip.user_instruction.UserInstructionFragment
import com.prilebex.skylex_app.view.ChatRoomView
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec

/**
 * Chats as a user signed up through the screens sees them, with Bob, the other side, in the Firestore stand-in:
 * delete a chat; send, copy, reply to and delete a message; attach a file; send a voice
 * message; and the fixes to the chat screens. Native graphics gives these tests their own sandbox, so
 * DateFormatterExt's formats (made in the default time zone) don't reach other tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatsTest {

    /**
     * This is the default instance from getInstance, so documents written here are the ones the
     * app's queries read.
     */
    private val firestore = FirebaseFirestore.getInstance()

    /**
     * The rule signs out before and after each test and stops Koin afterwards.
     */
    @get:Rule
    val signedOut = SignedOutApp()

    @Test
    fun `a long-pressed chat is deleted once confirmed`() {
        val app = signUp()
        val roomId = AppDriver.room(uid(), BOB)
        chats(app, "Bob Ray")
        // Walks from the row's text view up through its parents to the first long-clickable view,
        // because the long-press handler is on a container, not on the text.
        generateSequence(app.shown("Bob Ray")) { it.parent as? View }.first { it.isLongClickable }.performLongClick()
        app.answer("Delete")
        assertTrue(app.texts().toString(), app.settle(3000) { "Bob Ray" !in app.texts() })
        // Deleting must also remove the room document, not just hide the row.
        assertFalse(firestore.collection("chat_rooms").document(roomId).get().result.exists())
    }

    @Test
    fun `a text message is sent, copied, replied to and deleted`() {
        val (app, roomId) = chatWithBob()
        send(app, "Hello Bob")
        // Re-evaluated on each call, this collects the texts pushed to BOB_TOKEN for this room
        // only.
        val pushed = { FirebaseMessaging.received(BOB_TOKEN).filter { it.data["chat_room_uid"] == roomId }.map { it.data["text"] } }
        // The UI, the Firestore write and the push each arrive asynchronously, so one wait covers
        // all three; the next line then requires exactly one push.
        assertTrue(app.settle(5000) { "Hello Bob" in app.texts() && texts(roomId) == listOf("Hello Bob") && pushed().isNotEmpty() })
        assertEquals(listOf("Hello Bob"), pushed())

        app.tap("Hello Bob").screen<MessageActionDialog>()
        app.tap("Copy")
        val clipboard = app.activity.getSystemService(ClipboardManager::class.java)
        assertEquals("Hello Bob", clipboard.primaryClip!!.getItemAt(0).text.toString())

        app.tap("Hello Bob").screen<MessageActionDialog>()
        app.tap("Reply").screen<ChatRoomFragment>()
        send(app, "Hi again")
        app.settle(5000) { texts(roomId).size == 2 }
        val first = messages(roomId).single { it.getString("msg_text") == "Hello Bob" }.id
        // reply_message.message_id is a dotted path into the nested reply map, and it must equal
        // the id of the first message's document.
        assertEquals(first, messages(roomId).single { it.getString("msg_text") == "Hi again" }.getString("reply_message.message_id"))

        app.tap("Hi again").screen<MessageActionDialog>()
        app.tap("Delete")
        app.answer("Delete")
        assertTrue(app.settle(5000) { texts(roomId) == listOf("Hello Bob") && "Hi again" !in app.texts() })
        // After the newest message is deleted, the room's last_msg must go back to the message
        // that remains.
        assertEquals("Hello Bob", firestore.collection("chat_rooms").document(roomId).get().result.getString("last_msg"))
    }

    @Test
    fun `closing the reply preview keeps the typed text`() {
        val (app, roomId) = chatWithBob()
        // Written straight to Firestore as the other user's message, without going through the UI.
        message(roomId, "Hi Ann")
        app.type(R.id.et_input, "a draft")
        app.tap("Hi Ann").screen<MessageActionDialog>()
        app.tap("Reply").screen<ChatRoomFragment>()
        // iv_close is looked up inside the reply preview, so the close button of that view is the
        // one pressed.
        app.view<View>(R.id.v_reply_message).findViewById<View>(R.id.iv_close).performClick()
        app.settle(1000)
        assertEquals("a draft", app.view<TextView>(R.id.et_input).text.toString())
    }

    @Test
    fun `a file picked through the attach sheet is sent and stored`() {
        val (app, roomId) = chatWithBob()
        app.click(R.id.iv_send_attachment).screen<SelectFileTypeDialog>()
        app.tap("File")
        // the user allows what is asked, once
        val request = shadowOf(app.activity).lastRequestedPermission
        // Grants whatever the app asked for last and then reports every permission as granted, as
        // the system dialog would.
        shadowOf(app.activity.application).grantPermissions(*request.requestedPermissions)
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // The started intent carries the real request in EXTRA_INTENT, as a chooser does.
        val picker = shadowOf(app.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action)
        val file = File(app.activity.cacheDir, "notes.pdf").apply { writeText("the notes") }
        shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        val attachment = uploaded(app, roomId)
        assertEquals("notes.pdf", attachment["name"])
        assertArrayEquals(file.readBytes(), stored(attachment).readBytes())
        // counted and pushed once, when the upload is done
        val pushes = { FirebaseMessaging.received(BOB_TOKEN).count { it.data["chat_room_uid"] == roomId } }
        app.settle(3000) { pushes() > 0 && unread(roomId, BOB) == 1L }
        // Comparing the pair fails on a count of two as well as on none.
        assertEquals(1 to 1L, pushes() to unread(roomId, BOB))
    }

    @Test
    fun `a recorded voice message is sent and stored`() {
        // the device's AAC encoder, as a codec passing the samples through
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(1 shl 16, 1 shl 16) { input, output -> output.put(input) })
        // Granted before the app starts, so the recorder never waits on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val (app, roomId) = chatWithBob()
        val mic = app.view<View>(R.id.iv_audio)
        // Press, about 1.5 s of settled main-looper time, then release; the upload is awaited only
        // after the release.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        app.settle(1500)
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))

        val attachment = uploaded(app, roomId)
        assertEquals("audio/aac", attachment["mimeType"])
        assertTrue(stored(attachment).length() > 0)
    }

    @Test
    fun `opening a chat with unread messages clears its count`() {
        val app = signUp()
        val roomId = AppDriver.room(uid(), BOB)
        // message() writes only to the messages subcollection, so the room's unread count and last
        // message are set by hand in the next line.
        repeat(2) { message(roomId, "hello $it") }
        firestore.collection("chat_rooms").document(roomId).update(mapOf("users.${uid()}.unread_msg_nbr" to 2L, "last_msg" to "hello 1"))
        chats(app, "Bob Ray")
        // Finds the v_count badge inside the ChatRoomView row of the other user. It is looked up
        // again on each call rather than kept.
        fun count() = app.shown("Bob Ray")!!.ancestor<ChatRoomView>().findViewById<View>(R.id.v_count)
        assertTrue(app.settle(3000) { count().isShown })

        app.tap("Bob Ray").screen<ChatRoomFragment>()
        // Opening the chat must reset the current user's unread count in Firestore to 0.
        assertTrue(app.settle(5000) { unread(roomId) == 0L && "hello 1" in app.texts() })
        app.activity.onBackPressed()
        app.screen<ChatRoomsFragment>()
        // Back on the list, the badge must be hidden once the count is 0.
        assertTrue(app.settle(3000) { !count().isShown })
    }

    @Test
    fun `an own message in a group shows the sender's name`() {
        val app = signUp()
        // A room of type 2 with a room name, which the list shows as "Team".
        AppDriver.room(uid(), BOB, type = 2, name = "Team")
        chats(app, "Team")
        app.tap("Team").screen<GroupChatRoomFragment>()
        send(app, "hi all")
        // Text of the first shown sender-name view. When there is none, the null text becomes the
        // string "null", so the wait just keeps going.
        val name = { app.top()?.view?.findViewById<TextView>(R.id.tv_sender_name)?.takeIf { it.isShown }?.text.toString() }
        app.settle(5000) { name() == "Ann Lee" }
        assertEquals("Ann Lee", name())
    }

    @Test
    fun `contacts of one letter share one header, and an empty name is listed`() {
        val phoneBook = listOf("Bill" to "+15550100011", "bobby" to "+15550100012", "" to "+15550100013")
        // Each contact is also written as a user whose id is the last four digits of the phone;
        // the empty name is stored as "Nameless" while the phone book keeps "".
        phoneBook.forEach { (name, phone) -> AppDriver.user(phone.takeLast(4), name.ifEmpty { "Nameless" }, "Doe", phone = phone) }
        PhoneBook.rows = phoneBook
        // Registers PhoneBook under the contacts authority, so the app's contacts query reads the
        // rows set just above.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)

        val app = signUp()
        chats(app, null)
        app.click(R.id.btn_new_chat).screen<CreateChatFragment>()
        app.settle(5000) { "bobby" in app.texts() }
        val titles = app.top()!!.view!!.all().filter { it.id == R.id.tv_title && it.isShown }.map { (it as TextView).text.toString() }
        // Titles of one character or less are expected as "" and then a single "B", so "Bill" and
        // "bobby", though their cases differ, share one header.
        assertEquals(listOf("", "B"), titles.filter { it.length <= 1 }.toList())
    }

    @Test
    fun `the support quick replies show once after coming back to the main flow`() {
        val app = signUp()
        fun quickReplies() = app.top()?.view?.findViewById<RecyclerView>(R.id.rv_respond_messages)
        app.click(R.id.action_support).settle(5000) { (quickReplies()?.childCount ?: 0) > 0 }
        chats(app, null)
        app.click(R.id.btn_new_chat).screen<CreateChatFragment>()
        app.activity.onBackPressed()
        app.screen<ChatRoomsFragment>()
        app.click(R.id.action_support).settle(5000) { (quickReplies()?.childCount ?: 0) > 0 }
        // After the second visit to Support, the adapter must still hold three items.
        assertEquals(3, quickReplies()!!.adapter!!.itemCount)
    }

    @Test
    fun twoUploadsStartedAtOnceBothReachTheUploadService() {
        // SkylexApp starts Koin when the application is created, so this test can take the feature
        // from it without starting any activity.
        val messages = KoinContextHandler.get().get<MessagesFeatureRequest>()
        val image = MessageAttachment("a.jpg", 3, AttachmentType.ImageType("image/jpeg"), "", "/sdcard/a.jpg")
        // one image shared to two chats
        messages.startFileUploading("room1", "m1", image, NotificationType.Default)
        messages.startFileUploading("room2", "m2", image, NotificationType.Default)

        val started = startedUploads().map { it.getStringExtra(FileUploadingService.ARG_ROOM_ID) to it.getStringExtra(FileUploadingService.ARG_MESSAGE_ID) }
        // Sorted by message id, so the check does not depend on which service start comes out
        // first.
        assertEquals(listOf("room1" to "m1", "room2" to "m2"), started.sortedBy { it.second })
    }

    /** Signs Ann Lee up through the screens and closes the walkthrough; Bob Ray, with his push token, is in Firestore. */
    private fun signUp(): AppDriver {
        // The other user is written before sign-up, with the push token that pushes are read back
        // under.
        AppDriver.user(BOB, token = BOB_TOKEN)
        val app = AppDriver().start().signUp()
        app.screen<UserInstructionFragment>().also { app.click(R.id.btn_close) }
        return app
    }

    /** Opens the Chats tab and waits for the row of [title]. */
    private fun chats(app: AppDriver, title: String?) {
        // Setting selectedItemId switches tabs as a tap on the item would.
        app.view<BottomNavigationView>(R.id.v_bottom_navigation).selectedItemId = R.id.action_chats
        app.screen<ChatRoomsFragment>()
        // With a null title, only the list screen is awaited.
        if (title != null) app.settle(3000) { title in app.texts() }
    }

    /** Ann's chat with Bob, opened from the Chats tab. */
    private fun chatWithBob(): Pair<AppDriver, String> {
        val app = signUp()
        val roomId = AppDriver.room(uid(), BOB)
        chats(app, "Bob Ray")
        app.tap("Bob Ray").screen<ChatRoomFragment>()
        // Waits for the input bar, since tests type and send as soon as this returns.
        app.settle(3000) { app.view<View>(R.id.v_input).isShown }
        return app to roomId
    }

    private fun send(app: AppDriver, text: String) = app.type(R.id.et_input, text).click(R.id.btn_send)

    /** Taps [button] on the alert dialog that shows. */
    private fun AppDriver.answer(button: String) {
        // Dialog views are outside the top fragment, so the tap searches the dialog's decor view
        // instead.
        settle(3000) { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        tap(button, ShadowDialog.getLatestDialog().window!!.decorView)
    }

    /**
     * Plays the system's part in an upload: fires the alarm that starts FileUploadingService and runs the service;
     * gives the attachment of the chat's message once it is sent.
     */
    private fun uploaded(app: AppDriver, roomId: String): Map<*, *> {
        val started = mutableListOf<Intent>()
        // addAll returns false while nothing has been collected, so the wait ends at the first
        // batch of upload intents.
        app.settle(5000) { started.addAll(startedUploads()) }
        // Each collected intent is run as one start of the service, with startId 1.
        started.forEach { Robolectric.buildService(FileUploadingService::class.java, it).create().startCommand(0, 1) }
        // Waits until exactly one message exists and its status field reads 0.
        app.settle(5000) { messages(roomId).singleOrNull()?.getLong("status") == 0L }
        assertEquals(0L, messages(roomId).single().getLong("status"))
        return (messages(roomId).single().get("attachments") as List<*>).single() as Map<*, *>
    }

    private fun startedUploads(): List<Intent> {
        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Fires each scheduled alarm. The started services are then drained from the queue until
        // it returns null, keeping only FileUploadingService starts; other starts are consumed and
        // dropped.
        alarms.scheduledAlarms.toList().forEach { alarms.fireAlarm(it) }
        return generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == FileUploadingService::class.java.name }.toList()
    }

    /** The file the Storage stand-in keeps for an uploaded attachment. */
    private fun stored(attachment: Map<*, *>) = File(Uri.parse(attachment["path"] as String).path!!)
        .also { assertTrue(it.path, it.path.contains("/firebase-storage/")) }

    /**
     * Throws if no user is signed in.
     */
    private fun uid() = FirebaseAuth.getInstance().currentUser!!.uid

    /** Bob's message, as MessagesInteractor.sendMessage writes it. */
    private fun message(roomId: String, text: String) {
        // Writes only to the subcollection and leaves the room document's last_msg and counts
        // untouched.
        firestore.collection("chat_rooms").document(roomId).collection("chat_messages").add(mapOf(
            "msg_epoch" to FieldValue.serverTimestamp(), "msg_text" to text, "sender_name" to "Bob Ray", "sender_id" to BOB,
            "status" to 0, "type" to 0
        ))
    }

    private fun messages(roomId: String): List<DocumentSnapshot> =
        firestore.collection("chat_rooms").document(roomId).collection("chat_messages").get().result.documents

    private fun texts(roomId: String) = messages(roomId).map { it.getString("msg_text") }

    /**
     * The dotted path reads the per-user entry of the users map; it is null when that entry is
     * missing.
     */
    private fun unread(roomId: String, userId: String = uid()) =
        firestore.collection("chat_rooms").document(roomId).get().result.getLong("users.$userId.unread_msg_nbr")

    /** The shown text view that reads [text] on the top screen. */
    private fun AppDriver.shown(text: String): View? =
        top()?.view?.all()?.firstOrNull { it.isShown && it is TextView && it.text.toString() == text }

    /**
     * Depth-first and lazy: the view itself comes first, then each child's subtree in child order.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.all() } ?: emptySequence())

    /**
     * The nearest T among the view and its parents; first() throws if there is none.
     */
    private inline fun <reified T : View> View.ancestor(): T = generateSequence(this) { it.parent as? View }.filterIsInstance<T>().first()

    private companion object {
        const val BOB = "bob"
        const val BOB_TOKEN = "bob-token"
    }
}

/** The phone book (ContactsContract's phones), with the rows a test gives it. */
class PhoneBook : ContentProvider() {
    companion object {
        /**
         * Kept in the companion because Robolectric creates the provider instance, so the test
         * cannot hand rows to it directly.
         */
        var rows = listOf<Pair<String, String>>()
    }

    /**
     * Ignores projection, selection, args and sort, and returns every row under the display-name
     * and number columns.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER))
            .apply { rows.forEach { (name, phone) -> addRow(arrayOf(name, phone)) } }

    /**
     * The other operations do nothing: getType and insert give null, and delete and update report
     * 0 rows.
     */
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
