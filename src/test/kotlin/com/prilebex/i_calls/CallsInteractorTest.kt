package com.prilebex.i_calls

import com.google.firebase.auth.FirebaseAuth
import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_calls.data.CurrentCallState
import com.prilebex.i_calls.tokenserver.CallsTokenServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallsInteractorTest {
    private val server = CallsTokenServer().start()
    private val recipient = ChatRoomUser("bob", 0L, "Bob", "")
    private val featureRequest = RecordingFeatureRequest(recipient)
    private val holder = CurrentCallHolder(RuntimeEnvironment.getApplication())
    private val api = callsApiOnLocalServer(server)
    private val interactor = CallsInteractor(
        api,
        AuthInteractor(FirebaseAuth.getInstance(), CurrentActivityHolder(), emptyList()),
        RuntimeEnvironment.getApplication(),
        holder,
        featureRequest
    )
    private val states = mutableListOf<CurrentCallState>()

    init {
        CoroutineScope(Dispatchers.Unconfined).launch { interactor.getCallStateFlow().toList(states) }
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun outgoingCallConnectsCountsAndEndsWithDoneMessage() {
        // No registration yet, so the call fetches its token from the server through CallsApi.
        runBlocking { interactor.startCall("alice", recipient, "Alice", "room1", "") }
        assertEquals(CurrentCallState.Outcoming, interactor.getCallState())
        assertEquals("room1", interactor.getCurrentCallData()?.roomId)

        runMainUntil { interactor.getCallState() == CurrentCallState.InProgress }
        val timer = interactor.getCallTimerData()
        runBlocking { withTimeout(5000) { while (timer.receive() < 1) Unit } }
        timer.cancel()

        interactor.endCall()
        runMainUntil { interactor.getCallState() == CurrentCallState.Idle }
        assertEquals(
            listOf(CurrentCallState.Idle, CurrentCallState.Outcoming, CurrentCallState.InProgress, CurrentCallState.Ended, CurrentCallState.Idle),
            states
        )
        assertTrue(featureRequest.sent.any { it.matches(Regex("done room1 [1-9]\\d*")) })
        assertNull(interactor.getCurrentCallData())
    }

    @Test
    fun registeredClientCallsPhoneNumbersUntilLogout() {
        assertFalse(interactor.callPhoneNumber("+15550100"))
        interactor.updateTwilioToken(runBlocking { api.getTwilioAccessToken("alice") })
        assertTrue(interactor.callPhoneNumber("+15550100"))
        runMainUntil { interactor.getCallState() == CurrentCallState.InProgress }

        runBlocking { CallsLogoutListener(holder).onLogout() }
        runMainUntil { interactor.getCallState() == CurrentCallState.Idle }
        assertFalse(interactor.callPhoneNumber("+15550100"))
        // A phone call has no chat room to post to.
        assertEquals(listOf("service "), featureRequest.sent)
    }

    @Test
    fun incomingCallIsAcceptedOrDeclinedAndBlocksOthers() {
        val push = mapOf("voice_message" to "call", "from" to "bob", "roomId" to "room2", "callerName" to "Bob")
        val invite = runBlocking { interactor.handleNotification(push) }!!
        assertTrue(runBlocking { interactor.onNewCallInvite(invite, "room2") })
        assertEquals(recipient, interactor.getCurrentCallData()?.recipient)
        // A second invite while one rings is refused.
        assertFalse(runBlocking { interactor.onNewCallInvite(invite, "room3") })

        interactor.acceptCall()
        runMainUntil { interactor.getCallState() == CurrentCallState.InProgress }
        interactor.endCall()
        runMainUntil { interactor.getCallState() == CurrentCallState.Idle }

        assertTrue(runBlocking { interactor.onNewCallInvite(invite, "room2") })
        interactor.declineCall()
        assertEquals(CurrentCallState.Idle, interactor.getCallState())
        assertEquals(
            listOf(
                CurrentCallState.Idle, CurrentCallState.Incoming, CurrentCallState.InProgress, CurrentCallState.Ended,
                CurrentCallState.Idle, CurrentCallState.Incoming, CurrentCallState.Ended, CurrentCallState.Idle
            ),
            states
        )
        // Only the caller's side posts call messages.
        assertEquals(emptyList<String>(), featureRequest.sent)
        // A payload that is not a call message gives no invite.
        assertNull(runBlocking { interactor.handleNotification(mapOf("text" to "hi")) })
    }
}
