package com.prilebex.skylex_app.jobs

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Notification
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.chat_room.ChatRoomFragment
import com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms.ChatRoomsFragment
import com.prilebex.skylex_app.features.main_flow.MainFlowFragment
import com.prilebex.skylex_app.features.sharing.SharingFragment
import com.prilebex.skylex_app.features.tooltip.user_instruction.UserInstructionFragment
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A chat push becomes a notification that opens the chat and takes an inline reply (job 16); a SEND share reaches a chat (job 28). */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationAndShareJobsTest {

    private val firestore = FirebaseFirestore.getInstance()

    // the Auth stand-in keeps its user for the whole JVM: each test starts and ends signed out
    @Before
    fun signOut() = FirebaseAuth.getInstance().signOut()

    @After
    fun tearDown() {
        signOut()
        stopKoin()
    }

    @Test
    fun chatPushBecomesANotificationThatOpensTheChatAndTakesAReply() {
        val (app, roomId) = chatWithBob("2025550161", "bob16")
        val token = FirebaseMessaging.getInstance().token.result
        FirebaseMessaging.deliver(token, RemoteMessage(mapOf("notification_type" to "0", "chat_room_uid" to roomId,
            "sender_uid" to "bob16", "sender_name" to "Bob Ray", "text" to "Bob Ray: Hi Nia", "timestamp_epoch" to "1")))
        val manager = shadowOf(app.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        app.settle(5000) { manager.allNotifications.isNotEmpty() }
        val notification = manager.allNotifications.single()
        assertEquals("Bob Ray", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Hi Nia", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        app.controller.newIntent(shadowOf(notification.contentIntent).savedIntent)
        app.screen<ChatRoomFragment>()
        assertTrue(app.texts().toString(), app.settle(3000) { "Bob Ray" in app.texts() })

        val reply = notification.actions.single()
        val answer = Intent().also { RemoteInput.addResultsToIntent(reply.remoteInputs, it, Bundle().apply { putString("key_text_reply", "On my way") }) }
        reply.actionIntent.send(app.activity, 0, answer)
        assertTrue(app.settle(5000) { "On my way" in messages(roomId) })
    }

    @Test
    fun textSharedFromAnotherAppIsSentToThePickedChat() {
        val (app, roomId) = chatWithBob("2025550281", "bob28")
        app.finish().start(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared 28"))
        app.screen<SharingFragment>()
        // the Send button asks for storage even for text (issue 14 owns that): the user has allowed it
        shadowOf(app.activity.application).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        app.tap("Bob Ray").click(R.id.btn_send)
        assertTrue(app.settle(5000) { "Shared 28" in messages(roomId) })
    }

    /**
     * Signs Nia up, closes the walkthrough and opens the Chats tab, which lists her chat with Bob (both in Firestore as
     * the app writes them).
     */
    private fun chatWithBob(phone: String, bob: String): Pair<AppDriver, String> {
        firestore.collection("users").document(bob)
            .set(mapOf("first_name" to "Bob", "last_name" to "Ray", "is_lawyer" to false, "phone" to "+1", "fcm_token" to ""))
        val app = AppDriver().start().signUp(phone, "Nia", "Cole")
        app.screen<UserInstructionFragment>().also { app.click(R.id.btn_close) }
        val ids = listOf(FirebaseAuth.getInstance().currentUser!!.uid, bob)
        val room = firestore.collection("chat_rooms").add(mapOf(
            "last_msg_epoch" to FieldValue.serverTimestamp(), "last_msg" to "", "user_ids" to ids,
            "users" to ids.associateWith { mapOf("unread_msg_nbr" to 0L) }, "last_msg_type" to 0, "room_type" to 0,
            "last_msg_sender" to "", "room_name" to "", "room_avatar" to ""
        )).result.id
        app.view<BottomNavigationView>(R.id.v_bottom_navigation).selectedItemId = R.id.action_chats
        app.screen<ChatRoomsFragment>()
        app.settle(3000) { "Bob Ray" in app.texts() }
        return app to room
    }

    private fun messages(roomId: String) = firestore.collection("chat_rooms").document(roomId).collection("chat_messages")
        .get().result.documents.map { it.getString("msg_text") }
}
