package com.prilebex.i_calls

import android.content.Context
import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_calls.CallConstants.ARG_HEADER_AVATAR_PATH
import com.prilebex.i_calls.CallConstants.ARG_HEADER_CALLER_NAME
import com.prilebex.i_calls.CallConstants.ARG_HEADER_FROM_USER
import com.prilebex.i_calls.CallConstants.ARG_HEADER_ROOM_ID
import com.prilebex.i_calls.CallConstants.ARG_HEADER_TO_USER
import com.prilebex.i_calls.data.CurrentCallData
import com.prilebex.i_calls.data.CurrentCallState
import com.twilio.voice.Call
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.ConnectOptions
import com.twilio.voice.Voice
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Voice calls through Twilio Voice: one call at a time, to a user of a chat room or to a phone number. Only the
 * caller's side posts the done or missed call message to the room.
 */
class CallsInteractor(
    private val callsApi: CallsApi,
    private val authInteractor: AuthInteractor,
    private val context: Context,
    private val currentCallHolder: CurrentCallHolder,
    private val callsFeatureRequest: CallsFeatureRequest
) {
    private val callClientHolder =
        CallClientHolder(authInteractor, context, callsApi, callsFeatureRequest, ::onInviteCancelled)
    private val callTimer = CallTimer()

    /**
     * Not conflated, so every collector sees Ended even though Idle follows it at once.
     */
    private val stateFlow = MutableSharedFlow<CurrentCallState>(
        replay = 1,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    @Volatile
    private var state: CurrentCallState = CurrentCallState.Idle
    private var isOutgoing = false

    val currentCallRoomId: String
        get() = currentCallHolder.callData?.roomId ?: ""

    init {
        stateFlow.tryEmit(state)
        currentCallHolder.doOnLogout {
            endCall()
            callClientHolder.updateTwilioToken("")
        }
    }

    fun getCallState(): CurrentCallState = state

    fun getCallStateFlow(): Flow<CurrentCallState> = stateFlow

    /**
     * Seconds since the call connected; each call opens its own subscription, to be cancelled by the caller.
     */
    fun getCallTimerData(): ReceiveChannel<Long> = callTimer.callTimerChannel

    fun getCurrentCallData(): CurrentCallData? = currentCallHolder.callData

    suspend fun initClient() = callClientHolder.init()

    fun updateTwilioToken(token: String) = callClientHolder.updateTwilioToken(token)

    suspend fun handleNotification(data: Map<String, String>): CallInvite? =
        callClientHolder.handleNotification(data)

    /**
     * Takes the invite as the current call unless a call is already going. The other party comes from the room,
     * or from the invite when the room can't be read.
     */
    suspend fun onNewCallInvite(invite: CallInvite, roomId: String): Boolean {
        if (state !is CurrentCallState.Idle || currentCallHolder.hasCall) return false
        val recipient = (callsFeatureRequest.fetchRecipientInfo(roomId) as? RequestResult.Success)?.data
            ?: ChatRoomUser(invite.from ?: "", 0L, invite.customParameters[ARG_HEADER_CALLER_NAME] ?: "", "")
        if (state !is CurrentCallState.Idle || currentCallHolder.hasCall) return false
        currentCallHolder.onInvite(invite, CurrentCallData(recipient, roomId))
        isOutgoing = false
        setState(CurrentCallState.Incoming)
        return true
    }

    suspend fun startCall(
        sender: String,
        recipient: ChatRoomUser,
        userName: String,
        roomId: String,
        currentUserAvatarPath: String
    ) {
        if (state !is CurrentCallState.Idle) return
        val params = mapOf(
            ARG_HEADER_FROM_USER to sender,
            ARG_HEADER_TO_USER to recipient.id,
            ARG_HEADER_ROOM_ID to roomId,
            ARG_HEADER_CALLER_NAME to userName,
            ARG_HEADER_AVATAR_PATH to currentUserAvatarPath
        )
        currentCallHolder.callData = CurrentCallData(recipient, roomId)
        isOutgoing = true
        setState(CurrentCallState.Outcoming)
        // The call notification names the person called.
        callsFeatureRequest.startCallService(sender, params + (ARG_HEADER_CALLER_NAME to recipient.name))

        val token = callClientHolder.twilioToken.ifEmpty {
            try {
                callsApi.getTwilioAccessToken(sender)
            } catch (e: Exception) {
                ""
            }
        }
        // The call may have been ended while the token was on its way.
        if (state is CurrentCallState.Outcoming) connect(token, params)
    }

    /**
     * Needs a registered client; returns false, starting nothing, without one or while a call is going.
     */
    fun callPhoneNumber(phone: String): Boolean {
        val token = callClientHolder.twilioToken
        if (state !is CurrentCallState.Idle || token.isEmpty() || phone.isBlank()) return false
        val userId = authInteractor.userId
        val params = mapOf(ARG_HEADER_FROM_USER to userId, ARG_HEADER_TO_USER to phone)
        currentCallHolder.callData = null
        isOutgoing = true
        setState(CurrentCallState.Outcoming)
        callsFeatureRequest.startCallService(userId, params + (ARG_HEADER_CALLER_NAME to phone))
        connect(token, params)
        return true
    }

    fun acceptCall() {
        currentCallHolder.acceptInvite(callListener)
    }

    fun declineCall() {
        if (currentCallHolder.callInvite == null) return endCall()
        currentCallHolder.rejectInvite()
        finishCall()
    }

    fun endCall() {
        val call = currentCallHolder.call
        when {
            call != null -> call.disconnect()
            currentCallHolder.callInvite != null -> declineCall()
            state !is CurrentCallState.Idle -> finishCall()
        }
    }

    private fun connect(token: String, params: Map<String, String>) {
        currentCallHolder.call =
            Voice.connect(context, ConnectOptions.Builder(token).params(params).build(), callListener)
    }

    private fun onInviteCancelled() {
        if (currentCallHolder.callInvite != null) {
            currentCallHolder.rejectInvite()
            finishCall()
        }
    }

    private fun finishCall() {
        val duration = callTimer.stopTimer()
        val roomId = currentCallRoomId
        if (isOutgoing && roomId.isNotEmpty()) {
            if (state is CurrentCallState.InProgress) {
                callsFeatureRequest.sendDoneCallMessage(roomId, duration)
            } else {
                callsFeatureRequest.sendMissedCallMessage(roomId)
            }
        }
        currentCallHolder.clear()
        setState(CurrentCallState.Ended)
        setState(CurrentCallState.Idle)
    }

    private fun setState(newState: CurrentCallState) {
        state = newState
        stateFlow.tryEmit(newState)
    }

    /**
     * Events of a call that is no longer the current one are dropped.
     */
    private val callListener = object : Call.Listener {
        override fun onConnected(call: Call) {
            if (call !== currentCallHolder.call) return
            setState(CurrentCallState.InProgress)
            callTimer.startCallTimer()
        }

        override fun onConnectFailure(call: Call, callException: CallException) {
            if (call === currentCallHolder.call) finishCall()
        }

        override fun onDisconnected(call: Call, callException: CallException?) {
            if (call === currentCallHolder.call) finishCall()
        }
    }
}
