package com.prilebex.i_calls.data

import com.prilebex.domain.chat_room.ChatRoomUser

/**
 * The other party of a voice call and the chat room it belongs to.
 */
data class CurrentCallData(val recipient: ChatRoomUser, val roomId: String)
