package com.prilebex.i_calls.video

import com.twilio.video.RemoteVideoTrack

/**
 * A video call goes Idle -> Outcoming or Incoming -> InProgress -> Ended, and stays Ended until the screen and the
 * call service have each set their own flow back to Idle.
 */
sealed class CurrentVideoCallState(private val roomId: String = "") {
    object Idle : CurrentVideoCallState()
    class Outcoming(roomId: String) : CurrentVideoCallState(roomId)
    class Incoming(roomId: String) : CurrentVideoCallState(roomId)
    class InProgress(val videoTrack: RemoteVideoTrack?, roomId: String) : CurrentVideoCallState(roomId)
    object Ended : CurrentVideoCallState()

    /**
     * Empty when there is no call.
     */
    fun getCallRoomId(): String = roomId
}
