package com.prilebex.skylex_app.jobs

import android.Manifest
import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.prilebex.i_calls.CallsApi
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_calls.data.CurrentCallState
import com.prilebex.i_calls.video.CameraCapturerCompat
import com.prilebex.i_calls.video.CurrentVideoCallState
import com.prilebex.i_calls.video.VideoCallClientHolder
import com.prilebex.i_calls.video.VideoCallsInteractor
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.call.CallActivity
import com.prilebex.skylex_app.features.call.CallFragment
import com.prilebex.skylex_app.features.call.service.ActiveCallService
import com.prilebex.skylex_app.features.chat_room.ChatRoomFragment
import com.prilebex.skylex_app.features.notifications.manager.NotificationFactory
import com.prilebex.skylex_app.features.notifications.strategy.BaseNotificationStrategy
import com.prilebex.skylex_app.features.notifications.strategy.CALL_NOTIFICATION_ID
import com.prilebex.skylex_app.features.notifications.strategy.NotificationStrategyStorage
import com.prilebex.skylex_app.features.notifications.strategy.VIDEO_CALL_NOTIFICATION_ID
import com.prilebex.skylex_app.features.video_call.VideoCallFragment
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.VideoView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Calls with Bob, whose phone is played by the stand-ins: his pushes are delivered to this device's token as the
 * app receives them, and his Twilio room is joined through the app's own VideoCallClientHolder. A voice call from a
 * chat connects, counts and leaves a done-call message; an incoming voice call rings, is declined, rings
 * again and is accepted; a video call from a chat is answered and ended; a video call given up or
 * declined on one side stops on the other.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CallJobsTest {

    private val firestore = FirebaseFirestore.getInstance()
    private val context = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    private var service: ServiceController<ActiveCallService>? = null

    @get:Rule
    val signedOut = SignedOutApp()

    // the phone plays its ringtones: any sound prepares
    @Before
    fun sounds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }

    /**
     * Robolectric keeps Kotlin objects from one test to the next while each test starts the app anew (as AppDriver
     * says of the mediators): give the push parser this test's interactors and the notification strategies its context.
     */
    @Before
    fun reinjectNotifications() {
        val koin = GlobalContext.get()
        mapOf("callsInteractor" to koin.get<CallsInteractor>(), "videoCallsInteractor" to koin.get<VideoCallsInteractor>()).forEach { (name, value) ->
            val lazy = NotificationFactory.javaClass.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(NotificationFactory)
            lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, value)
        }
        val field = BaseNotificationStrategy::class.java.getDeclaredField("context").apply { isAccessible = true }
        NotificationStrategyStorage.notificationMap.values.forEach { field.set(it, context) }
    }

    @After
    fun tearDown() {
        service?.destroy()
    }

    @Test
    fun voiceCallFromAChatCountsAndLeavesADoneCallMessage() {
        val (app, roomId) = chatWithBob("2025550111", "bob11")
        app.tap("Bob Ray").screen<ChatRoomFragment>()
        app.click(R.id.iv_call).screen<CallFragment>()
        // connected: the call screen counts the seconds
        assertTrue(waitFor(app) { app.view<TextView>(R.id.tv_description).text.toString() == "00:01" })
        app.click(R.id.iv_end_call).screen<ChatRoomFragment>()
        val messages = { firestore.collection("chat_rooms").document(roomId).collection("chat_messages").get().result.documents }
        assertTrue(waitFor(app) { messages().any { it.getLong("type") == 2L } })
        assertTrue(messages().single { it.getLong("type") == 2L }.getString("msg_text")!!.toLong() >= 1)
    }

    @Test
    fun incomingVoiceCallRingsIsDeclinedThenAccepted() {
        val (app, roomId) = chatWithBob("2025550121", "bob12")
        val calls = GlobalContext.get().get<CallsInteractor>()
        val push = RemoteMessage(mapOf("voice_message" to "call", "from" to "bob12", "roomId" to roomId, "callerName" to "Bob Ray"))
        FirebaseMessaging.deliver(FirebaseMessaging.getInstance().token.result, push)
        val ringing = ringing(app, CALL_NOTIFICATION_ID)
        assertEquals("Bob Ray", ringing.extras.getString(Notification.EXTRA_TITLE))
        action(ringing, "Decline").send()
        assertTrue(waitFor(app) { calls.getCallState() == CurrentCallState.Idle && notifications.getNotification(CALL_NOTIFICATION_ID) == null })

        FirebaseMessaging.deliver(FirebaseMessaging.getInstance().token.result, push)
        val accept = shadowOf(action(ringing(app, CALL_NOTIFICATION_ID), "Accept")).savedIntent
        // the phone is locked as the call comes in: the call screen shows over the lock screen
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        app.controller.pause()
        val call = Robolectric.buildActivity(CallActivity::class.java, accept).setup().get()
        waitFor(app) { call.supportFragmentManager.findFragmentById(R.id.f_container) is CallFragment }
        assertEquals("Bob Ray", call.requireViewById<TextView>(R.id.tv_user_name).text.toString())
        // connected: the call screen counts the seconds
        assertTrue(waitFor(app) { call.requireViewById<TextView>(R.id.tv_description).text.toString() == "00:01" })
        call.requireViewById<View>(R.id.iv_end_call).performClick()
        assertTrue(waitFor(app) { calls.getCallState() == CurrentCallState.Idle && call.isFinishing })
    }

    @Test
    fun videoCallFromAChatIsAnsweredByTheOtherSidesJoinAndEnded() {
        val (app, roomId) = chatWithBob("2025550131", "bob13")
        val video = GlobalContext.get().get<VideoCallsInteractor>()
        app.tap("Bob Ray").screen<ChatRoomFragment>()
        app.click(R.id.iv_video_call).screen<VideoCallFragment>()
        val rung = bobsPushes(app, "bob13", "3").single()
        assertEquals(listOf(roomId, "Video call from Gia Ward"), listOf(rung["chat_room_uid"], rung["text"]))

        // Bob accepts: his app joins the room the caller made, with a room token from the calls server
        val bob = VideoCallClientHolder(GlobalContext.get().get(), context, {}, {}, {})
        val token = runBlocking { GlobalContext.get().get<CallsApi>().getVideoRoomAccessToken("bob13", roomId) }
        bob.startVideoCall(token, roomId, LocalVideoTrack.create(context, true, CameraCapturerCompat(context, CameraCapturerCompat.Source.FRONT_CAMERA))!!, LocalAudioTrack.create(context, true)!!)
        assertTrue(waitFor(app) { video.getVideoCallState() is CurrentVideoCallState.InProgress && app.view<VideoView>(R.id.primaryVideoView).isShown })

        app.click(R.id.end_video_call_fab).screen<ChatRoomFragment>()
        assertTrue(waitFor(app) { bob.amountOfRemoteParticipant == 0 })
    }

    @Test
    fun videoCallGivenUpOrDeclinedOnOneSideStopsOnTheOther() {
        val (app, roomId) = chatWithBob("2025550132", "bob132")
        val video = GlobalContext.get().get<VideoCallsInteractor>()
        app.tap("Bob Ray").screen<ChatRoomFragment>()
        // the app calls and gives up while Bob's phone rings: Bob is told
        app.click(R.id.iv_video_call).screen<VideoCallFragment>()
        bobsPushes(app, "bob132", "3")
        app.click(R.id.end_video_call_fab).screen<ChatRoomFragment>()
        assertEquals(roomId, bobsPushes(app, "bob132", "4").single()["chat_room_uid"])
        // Bob calls and gives up: the app stops ringing
        fromBob("3", roomId, "bob132")
        val ringing = ringing(app, VIDEO_CALL_NOTIFICATION_ID)
        assertEquals("Video call from Bob Ray", ringing.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        fromBob("4", roomId, "bob132")
        assertTrue(waitFor(app) { notifications.getNotification(VIDEO_CALL_NOTIFICATION_ID) == null })
        assertTrue(video.getVideoCallState() !is CurrentVideoCallState.Incoming)
        // Bob calls, the app declines: Bob is told
        fromBob("3", roomId, "bob132")
        action(ringing(app, VIDEO_CALL_NOTIFICATION_ID), "Decline").send()
        assertTrue(waitFor(app) { FirebaseMessaging.received("bob132-phone").count { it.data["notification_type"] == "4" } == 2 })
        // the app calls, Bob declines: the call screen closes
        app.click(R.id.iv_video_call).screen<VideoCallFragment>()
        fromBob("4", roomId, "bob132")
        app.screen<ChatRoomFragment>()
    }

    /** Gia's chat with Bob, whose phone has the push token "<bob>-phone", on the Chats tab; the call permissions are granted. */
    private fun chatWithBob(phone: String, bob: String): Pair<AppDriver, String> {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
        return AppDriver().chatWithBob(bob, phone, "Gia", "Ward", token = "$bob-phone")
    }

    /** A push from Bob's app as the Functions stand-in delivers it: 3 rings for a video call, 4 declines or gives it up. */
    private fun fromBob(type: String, roomId: String, bob: String) = FirebaseMessaging.deliver(
        FirebaseMessaging.getInstance().token.result,
        RemoteMessage(mapOf("notification_type" to type, "chat_room_uid" to roomId, "sender_uid" to bob, "sender_name" to "Bob Ray",
            "text" to "Video call from Bob Ray", "badge" to "0", "timestamp_epoch" to "1"))
    )

    /** Waits for the pushes of [type] the app sent to Bob's phone. */
    private fun bobsPushes(app: AppDriver, bob: String, type: String): List<Map<String, String>> {
        val pushes = { FirebaseMessaging.received("$bob-phone").map { it.data }.filter { it["notification_type"] == type } }
        waitFor(app) { pushes().isNotEmpty() }
        return pushes()
    }

    /** The ringing call notification [id], posted once ActiveCallService has been started as Android would. */
    private fun ringing(app: AppDriver, id: Int): Notification {
        waitFor(app) { notifications.getNotification(id) != null }
        return notifications.getNotification(id) ?: error("no call notification; shown: ${notifications.allNotifications}")
    }

    private fun action(notification: Notification, title: String) = notification.actions.single { it.title.toString() == title }.actionIntent

    /** Runs the app until [until] holds (at most 5 s), starting ActiveCallService when Android would. */
    private fun waitFor(app: AppDriver, until: () -> Boolean) = app.settle(5000) { startServices(); until() }

    /** Fires the alarms by which the app starts ActiveCallService (startForegroundServiceSafe), as Android would. */
    private fun startServices() {
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        (generateSequence { alarms.nextScheduledAlarm?.operation?.let { shadowOf(it).savedIntent } } +
            generateSequence { shadowOf(context).nextStartedService }).toList()
            .filter { it.component?.className == ActiveCallService::class.java.name }
            .forEach { intent ->
                // a service that stopped itself is gone: Android makes a new one
                if (service?.let { shadowOf(it.get()).isStoppedBySelf } == true) { service!!.destroy(); service = null }
                service = (service?.withIntent(intent) ?: Robolectric.buildService(ActiveCallService::class.java, intent).create()).startCommand(0, 1)
            }
    }
}
