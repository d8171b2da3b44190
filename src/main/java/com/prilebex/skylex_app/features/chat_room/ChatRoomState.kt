/*
 * Empty subclass of the base single-room state, used as ChatRoomVm's state type.
 */
package com.prilebex.skylex_app.features.chat_room

import com.prilebex.skylex_app.features.chat.base.single.BaseSingleChatRoomState

class ChatRoomState : BaseSingleChatRoomState() {

}
