package com.prilebex.i_calls.video

/**
 * The token server's answer to createVideoRoom: the name of the room it made.
 */
data class RoomNameResponse(val roomName: String)
