/*
 * Checks that a notification's delete intent clears the grouped entries kept for its room. The
 * test starts MainActivity, delivers one chat push for each of two rooms and polls the main looper
 * for up to 10 s until two notifications show. It then adds one entry per room to the
 * NotificationGroupsStorage taken from Koin and sends each notification's delete intent. After
 * idling the looper it expects both rooms to read null. tearDown stops Koin after each test so
 * that the next test's application can start it again.
 */
package com.prilebex.skylex_app.notifications

import android.app.NotificationManager
import android.os.Looper.getMainLooper
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.main.MainActivity
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification
import com.prilebex.skylex_app.features.notifications.storage.NotificationGroupsStorage
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Chat pushes as the app's messaging service shows them, and their dismissal. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatNotificationsTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun `dismissing each room's notification clears that room's notifications`() {
        // The app listens for dismissals while it shows.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val token = FirebaseMessaging.getInstance().token.result
        listOf("room-a", "room-b").forEach { room ->
            FirebaseMessaging.deliver(
                token,
                RemoteMessage(mapOf("notification_type" to "0", "chat_room_uid" to room, "sender_uid" to "bob", "sender_name" to "Bob", "text" to "hi"))
            )
        }
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        val until = System.currentTimeMillis() + 10_000
        // Each pass moves the main looper's clock on by 100 ms and sleeps 20 ms of real time, so
        // both posted and background work can progress before the deadline.
        while (manager.allNotifications.size < 2 && System.currentTimeMillis() < until) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }

        // what a dismiss does: the manager forgets the room's grouped notifications
        val groups = KoinContextHandler.get().get<NotificationGroupsStorage>()
        // The entries are added only after the notifications show, so any clearing checked below
        // comes from the delete intents alone.
        listOf("room-a", "room-b").forEach { groups.addNotification(it, SkylexNotification.ChatNotification(it, "bob", 0, "Bob", "hi")) }
        manager.allNotifications.forEach { it.deleteIntent.send() }
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf(null, null), listOf("room-a", "room-b").map { groups.getNotifications(it) })
    }
}
