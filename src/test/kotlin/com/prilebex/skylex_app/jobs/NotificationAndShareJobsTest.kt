/*
 * Runs two end-to-end jobs under Robolectric, each starting from a chat that AppDriver.chatWithBob
 * sets up between a signed-up user and a second user. The first test delivers a data push with the
 * device's own token and waits for the shadow NotificationManager to hold it. It then follows the
 * notification's content intent into the chat and fires its single action with a RemoteInput
 * result. The second test restarts the activity with an ACTION_SEND text intent and sends the text
 * from the sharing screen. Both tests check the outcome by polling the room's chat_messages
 * collection through messages, inside app.settle.
 */
package com.prilebex.skylex_app.jobs

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Notification
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.chat_room.ChatRoomFragment
import com.prilebex.skylex_app.features.sharing.SharingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A chat push becomes a notification that opens the chat and takes an inline reply; a SEND share reaches a chat. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationAndShareJobsTest {

    /**
     * JUnit makes a new instance for each test, so this is taken once per test; the messages
     * helper reads through it.
     */
    private val firestore = FirebaseFirestore.getInstance()

    @get:Rule
    val signedOut = SignedOutApp()

    @Test
    fun chatPushBecomesANotificationThatOpensTheChatAndTakesAReply() {
        val (app, roomId) = AppDriver().chatWithBob("bob16", "2025550161", "Nia", "Cole")
        val token = FirebaseMessaging.getInstance().token.result
        // notification_type 0 and chat_room_uid mark the push as a chat message for that room; the
        // assertions below expect the title to come from sender_name and the text to come from
        // text with its sender-name prefix removed.
        FirebaseMessaging.deliver(token, RemoteMessage(mapOf("notification_type" to "0", "chat_room_uid" to roomId,
            "sender_uid" to "bob16", "sender_name" to "Bob Ray", "text" to "Bob Ray: Hi Nia", "timestamp_epoch" to "1")))
        val manager = shadowOf(app.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The push is handled asynchronously, so the test waits up to 5000 ms for any
        // notification; single() then requires exactly one.
        app.settle(5000) { manager.allNotifications.isNotEmpty() }
        val notification = manager.allNotifications.single()
        assertEquals("Bob Ray", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Hi Nia", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // Replays the PendingIntent's saved intent to the running activity as a new intent, as a
        // tap on the notification would, rather than sending the PendingIntent itself.
        app.controller.newIntent(shadowOf(notification.contentIntent).savedIntent)
        app.screen<ChatRoomFragment>()
        assertTrue(app.texts().toString(), app.settle(3000) { "Bob Ray" in app.texts() })

        val reply = notification.actions.single()
        // Builds the intent the system would send for an inline reply; the text is stored under
        // key_text_reply, which the action's RemoteInput must use for the app to read the reply.
        val answer = Intent().also { RemoteInput.addResultsToIntent(reply.remoteInputs, it, Bundle().apply { putString("key_text_reply", "On my way") }) }
        reply.actionIntent.send(app.activity, 0, answer)
        assertTrue(app.settle(5000) { "On my way" in messages(roomId) })
    }

    @Test
    fun textSharedFromAnotherAppIsSentToThePickedChat() {
        val (app, roomId) = AppDriver().chatWithBob("bob28", "2025550281", "Nia", "Cole")
        // finish().start(...) relaunches the activity with an ACTION_SEND text intent, the way a
        // share from another app arrives.
        app.finish().start(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared 28"))
        app.screen<SharingFragment>()
        // the Send button asks for storage even for text (a fault of its own, not tested here): the user has allowed it
        shadowOf(app.activity.application).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        app.tap("Bob Ray").click(R.id.btn_send)
        assertTrue(app.settle(5000) { "Shared 28" in messages(roomId) })
    }

    /**
     * Returns the msg_text of every message in the room; Task.result throws if the query has not
     * completed, so this reads the collection synchronously.
     */
    private fun messages(roomId: String) = firestore.collection("chat_rooms").document(roomId).collection("chat_messages")
        .get().result.documents.map { it.getString("msg_text") }
}
