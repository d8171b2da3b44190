/*
 * Checks the notification that ActiveCallService posts for a call. It uses the CallsInteractor
 * from the app's Koin graph and a CallsTokenServer started for each test, whose url is published
 * in the CallsServerRedirect.SETTING system property. Each test starts a call with callTo and
 * turns the main looper until the call state settles. It then feeds every queued ActiveCallService
 * start to one service controller through runScheduledServiceStarts and reads the shadowed
 * NotificationManager. tearDown stops the server, clears the property and stops Koin after each
 * test.
 */
package com.prilebex.skylex_app.features.call

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_calls.data.CurrentCallState
import com.prilebex.i_calls.runMainUntil
import com.prilebex.i_calls.tokenserver.CallsServerRedirect
import com.prilebex.i_calls.tokenserver.CallsTokenServer
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.call.service.ActiveCallService
import com.prilebex.skylex_app.features.notifications.manager.SkylexNotificationManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/** The call notification that ActiveCallService posts, on the app's CallsInteractor with the local token server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
class CallNotificationsTest {
    /**
     * The property is set as the server starts, before the calls field below is read from Koin.
     */
    private val server = CallsTokenServer().start().also { System.setProperty(CallsServerRedirect.SETTING, it.url) }
    private val app = RuntimeEnvironment.getApplication()
    private val calls: CallsInteractor = KoinJavaComponent.get(CallsInteractor::class.java)
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * Null until runScheduledServiceStarts delivers a first ActiveCallService intent, and later
     * intents reuse this controller, so the !! below expects at least one start to have been
     * queued.
     */
    private var service: ServiceController<ActiveCallService>? = null

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(CallsServerRedirect.SETTING)
        stopKoin()
    }

    /** Delivers the service starts the app has scheduled, to one service instance as Android would. */
    private fun runScheduledServiceStarts() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Each generateSequence pops one queued entry per step and ends at the first null: alarm
        // intents come first, then direct service starts.
        val starts = generateSequence { alarms.nextScheduledAlarm?.operation?.let { shadowOf(it).savedIntent } } +
            generateSequence { shadowOf(app).nextStartedService }
        // toList drains both queues before intents for other services are dropped. The first match
        // builds and creates the service, each later one reuses it through withIntent, and every
        // intent gets its own startCommand.
        starts.toList().filter { it.component?.className == ActiveCallService::class.java.name }.forEach { intent ->
            service = (service?.withIntent(intent) ?: Robolectric.buildService(ActiveCallService::class.java, intent).create())
                .startCommand(0, 1)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Calls from "alice" to a user whose id is the lowercased name, in room "room-<name>":
     * callTo("Bob") gives id "bob" and room "room-Bob".
     */
    private fun callTo(name: String) = runBlocking {
        calls.startCall("alice", ChatRoomUser(name.lowercase(), 0L, name, ""), "Alice", "room-$name", "")
    }

    @Test
    fun callHungUpBeforeTheServiceStartsLeavesNoNotification() {
        callTo("Bob")
        calls.endCall()
        // The end is fully processed before any service start is delivered.
        runMainUntil { calls.getCallState() == CurrentCallState.Idle }

        runScheduledServiceStarts()
        assertEquals(emptyList<Any>(), notifications.allNotifications)
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
    }

    @Test
    fun secondCallerDuringACallLeavesTheCallNotification() {
        callTo("Bob")
        runMainUntil { calls.getCallState() == CurrentCallState.InProgress }
        runScheduledServiceStarts()
        // Re-read on each use; single fails the test if zero or several notifications are posted.
        val title = { notifications.allNotifications.single().extras.getCharSequence(NotificationCompat.EXTRA_TITLE)?.toString() }
        assertEquals("Bob", title())

        val invite = RemoteMessage(mapOf("voice_message" to "call", "from" to "carol", "roomId" to "room-Carol", "callerName" to "Carol"))
        val manager: SkylexNotificationManager = KoinJavaComponent.get(SkylexNotificationManager::class.java)
        // Runs off the test thread so runMainUntil can turn the main looper while it works; await
        // then rethrows any exception it raised.
        val job = GlobalScope.async { manager.handleNotification(invite) }
        runMainUntil { job.isCompleted }
        runBlocking { job.await() }
        runScheduledServiceStarts()
        assertEquals("Bob", title())
        assertEquals(CurrentCallState.InProgress, calls.getCallState())
    }
}
