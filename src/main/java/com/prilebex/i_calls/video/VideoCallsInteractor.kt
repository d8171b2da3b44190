package com.prilebex.i_calls.video

import android.content.Context
import com.prilebex.base.log.SkylexLog
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_calls.CallConstants.ARG_HEADER_FROM_USER
import com.prilebex.i_calls.CallConstants.ARG_HEADER_ROOM_ID
import com.prilebex.i_calls.CallTimer
import com.prilebex.i_calls.CallsApi
import com.prilebex.i_calls.CallsFeatureRequest
import com.prilebex.i_calls.CurrentCallHolder
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteVideoTrack
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Video calls through Twilio Video rooms named after the chat room. The caller creates the room and rings the
 * other side with a push; the call is in progress once the other side's video arrives, and it ends when either
 * side leaves.
 */
class VideoCallsInteractor(
    private val callsApi: CallsApi,
    private val authInteractor: AuthInteractor,
    private val context: Context,
    private val currentCallHolder: CurrentCallHolder,
    private val callsFeatureRequest: CallsFeatureRequest
) {
    private val callTimer = CallTimer()
    private val videoCallClientHolder = VideoCallClientHolder(
        authInteractor,
        context,
        disconnectedCallback = { finishCall() },
        participantDisconnectedCallback = { onParticipantLeft() },
        remoteVideoTrackListener = { onRemoteVideoTrack(it) }
    )

    @Volatile
    private var state: CurrentVideoCallState = CurrentVideoCallState.Idle

    /**
     * One flow for the call screen and one for the call service: each holds Ended until its own reader sets it
     * back to Idle (idleState / idleStateFromService), so neither misses the end of a call.
     */
    private val vmStateFlow = MutableStateFlow<CurrentVideoCallState>(state)
    private val serviceStateFlow = MutableStateFlow<CurrentVideoCallState>(state)
    val videoCallStateFlowForVM: Flow<CurrentVideoCallState> = vmStateFlow
    val videoCallStateFlowForService: Flow<CurrentVideoCallState> = serviceStateFlow

    val callTimerData: ReceiveChannel<Long>
        get() = callTimer.callTimerChannel

    private var connectJob: Job? = null

    init {
        currentCallHolder.doOnLogout { endVideoCall() }
    }

    fun getVideoCallState(): CurrentVideoCallState = state

    private val isFree: Boolean
        get() = (state is CurrentVideoCallState.Idle || state is CurrentVideoCallState.Ended) &&
                !currentCallHolder.hasCall

    /**
     * True when the call for roomId is (or now becomes) the incoming call; false while another call is going.
     */
    fun onIncomingCall(roomId: String): Boolean {
        val current = state
        if (current is CurrentVideoCallState.Incoming) return current.getCallRoomId() == roomId
        if (!isFree) return false
        setState(CurrentVideoCallState.Incoming(roomId))
        return true
    }

    fun onIncomingCall(
        localVideoTrack: LocalVideoTrack,
        localAudioTrack: LocalAudioTrack,
        roomId: String,
        userId: String,
        acceptImmediately: Boolean
    ) {
        if (onIncomingCall(roomId) && acceptImmediately) {
            connectToVideoRoom(localVideoTrack, localAudioTrack, roomId, userId)
        }
    }

    /**
     * Does nothing while a call is going, so reopening the screen of the current call starts no second one.
     */
    fun onNewOutcomingCall(
        localVideoTrack: LocalVideoTrack,
        localAudioTrack: LocalAudioTrack,
        roomId: String,
        userId: String,
        userFullName: String
    ) {
        if (!isFree) return
        setState(CurrentVideoCallState.Outcoming(roomId))
        callsFeatureRequest.startVideoCallService(
            userId,
            mapOf(ARG_HEADER_ROOM_ID to roomId, ARG_HEADER_FROM_USER to userId)
        )
        connect {
            callsApi.createVideoRoom(roomId)
            val token = callsApi.getVideoRoomAccessToken(userId, roomId)
            if (state is CurrentVideoCallState.Outcoming) {
                videoCallClientHolder.startVideoCall(token, roomId, localVideoTrack, localAudioTrack)
                callsFeatureRequest.sendVideoCallMessage(roomId, userId, userFullName)
            }
        }
    }

    /**
     * Accepts the incoming call; a repeated accept does nothing.
     */
    fun connectToVideoRoom(
        localVideoTrack: LocalVideoTrack,
        localAudioTrack: LocalAudioTrack,
        roomId: String,
        userId: String
    ) {
        if (state !is CurrentVideoCallState.Incoming || connectJob != null) return
        connect {
            val token = callsApi.getVideoRoomAccessToken(userId, roomId)
            if (state is CurrentVideoCallState.Incoming) {
                videoCallClientHolder.startVideoCall(token, roomId, localVideoTrack, localAudioTrack)
            }
        }
    }

    /**
     * Tells the caller, then ends the call.
     */
    fun declineIncomingCall() {
        val current = state as? CurrentVideoCallState.Incoming ?: return
        GlobalScope.launch { callsFeatureRequest.sendVideoCallDeclinedNotification(current.getCallRoomId()) }
        endVideoCall()
    }

    fun declineOutcomingCall() {
        val current = state as? CurrentVideoCallState.Outcoming ?: return
        GlobalScope.launch { callsFeatureRequest.sendVideoCallDeclinedNotification(current.getCallRoomId()) }
        endVideoCall()
    }

    /**
     * The other side declined, or the caller gave up.
     */
    fun videoCallDeclined() {
        if (state is CurrentVideoCallState.Outcoming || state is CurrentVideoCallState.Incoming) endVideoCall()
    }

    /**
     * Leaves the room; before the room is joined, ends the call at once.
     */
    fun endVideoCall() {
        if (videoCallClientHolder.roomId.isNotEmpty()) {
            videoCallClientHolder.endCall()
        } else if (state !is CurrentVideoCallState.Idle && state !is CurrentVideoCallState.Ended) {
            finishCall()
        }
    }

    fun idleState() {
        vmStateFlow.value = CurrentVideoCallState.Idle
        if (state is CurrentVideoCallState.Ended) state = CurrentVideoCallState.Idle
    }

    fun idleStateFromService() {
        serviceStateFlow.value = CurrentVideoCallState.Idle
        if (state is CurrentVideoCallState.Ended) state = CurrentVideoCallState.Idle
    }

    private fun connect(block: suspend () -> Unit) {
        connectJob = GlobalScope.launch {
            try {
                block()
            } catch (e: Exception) {
                SkylexLog.log("video room connect failed: ${e.localizedMessage}")
                finishCall()
            }
        }
    }

    private fun onRemoteVideoTrack(track: RemoteVideoTrack) {
        val current = state
        if (current is CurrentVideoCallState.Idle || current is CurrentVideoCallState.Ended) return
        setState(CurrentVideoCallState.InProgress(track, current.getCallRoomId()))
        if (current !is CurrentVideoCallState.InProgress) callTimer.startCallTimer()
    }

    private fun onParticipantLeft() {
        if (videoCallClientHolder.amountOfRemoteParticipant == 0) videoCallClientHolder.endCall()
    }

    private fun finishCall() {
        connectJob?.cancel()
        connectJob = null
        if (state is CurrentVideoCallState.Idle || state is CurrentVideoCallState.Ended) return
        callTimer.stopTimer()
        setState(CurrentVideoCallState.Ended)
    }

    private fun setState(newState: CurrentVideoCallState) {
        state = newState
        vmStateFlow.value = newState
        serviceStateFlow.value = newState
    }
}
