package com.prilebex.i_calls.video

import com.google.firebase.auth.FirebaseAuth
import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_calls.CurrentCallHolder
import com.prilebex.i_calls.RecordingFeatureRequest
import com.prilebex.i_calls.callsApiOnLocalServer
import com.prilebex.i_calls.runMainUntil
import com.prilebex.i_calls.tokenserver.CallsTokenServer
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Two devices in one process: the Video stand-in puts both in the same room. */
@RunWith(RobolectricTestRunner::class)
class VideoCallsInteractorTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = CallsTokenServer().start()
    private val api = callsApiOnLocalServer(server)
    private val auth = AuthInteractor(FirebaseAuth.getInstance(), CurrentActivityHolder(), emptyList())
    private val callerRequests = RecordingFeatureRequest(null)
    private val calleeRequests = RecordingFeatureRequest(null)
    private val caller = VideoCallsInteractor(api, auth, context, CurrentCallHolder(context), callerRequests)
    private val callee = VideoCallsInteractor(api, auth, context, CurrentCallHolder(context), calleeRequests)
    private val camera = LocalVideoTrack.create(context, true, CameraCapturerCompat(context, CameraCapturerCompat.Source.FRONT_CAMERA))!!
    private val microphone = LocalAudioTrack.create(context, true)!!

    @After
    fun tearDown() = server.stop()

    private fun ring(roomId: String) {
        caller.onNewOutcomingCall(camera, microphone, roomId, "alice", "Alice")
        assertTrue(caller.getVideoCallState() is CurrentVideoCallState.Outcoming)
        // The caller rings the callee once it has created and joined the room.
        runMainUntil { "video $roomId alice" in callerRequests.sent }
        assertTrue(callee.onIncomingCall(roomId))
    }

    @Test
    fun calleeJoinsRoomThenCallerLeavesAndBothEnd() {
        ring("room1")
        callee.onIncomingCall(camera, microphone, "room1", "bob", acceptImmediately = true)

        runMainUntil {
            caller.getVideoCallState() is CurrentVideoCallState.InProgress &&
                callee.getVideoCallState() is CurrentVideoCallState.InProgress
        }
        assertNotNull((callee.getVideoCallState() as CurrentVideoCallState.InProgress).videoTrack)
        assertEquals("room1", caller.getVideoCallState().getCallRoomId())
        // Busy: no second call while this one goes on.
        assertFalse(callee.onIncomingCall("room2"))

        caller.endVideoCall()
        runMainUntil {
            caller.getVideoCallState() == CurrentVideoCallState.Ended &&
                callee.getVideoCallState() == CurrentVideoCallState.Ended
        }
        caller.idleState()
        assertEquals(CurrentVideoCallState.Ended, runBlocking { caller.videoCallStateFlowForService.first() })
        caller.idleStateFromService()
        assertEquals(CurrentVideoCallState.Idle, caller.getVideoCallState())
    }

    @Test
    fun calleeDeclinesAndCallerIsTold() {
        ring("room3")
        callee.declineIncomingCall()
        assertEquals(CurrentVideoCallState.Ended, callee.getVideoCallState())
        runMainUntil { "declined room3" in calleeRequests.sent }

        // The decline push reaches the caller as videoCallDeclined.
        caller.videoCallDeclined()
        runMainUntil { caller.getVideoCallState() == CurrentVideoCallState.Ended }
    }
}
