/*
 * Holds the current chat room in a mutable field; null means none is set.
 */
package com.prilebex.skylex_app.features.chat.data

import com.prilebex.domain.chat_room.ChatRoom

class CurrentChatRoomHolder {
    var chatRoom: ChatRoom? = null
}
