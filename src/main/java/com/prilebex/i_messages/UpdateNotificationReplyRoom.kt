package com.prilebex.i_messages

import com.prilebex.domain.chat_room.ChatRoom
import kotlin.jvm.internal.Ref

/**
 * A null extraInfo leaves the room already held in roomInfo unchanged.
 */
private fun updateNotificationReplyRoom(roomInfo: Ref.ObjectRef<ChatRoom?>, extraInfo: ChatRoom?) {
    extraInfo?.let {
        roomInfo.element = it
    }
}
