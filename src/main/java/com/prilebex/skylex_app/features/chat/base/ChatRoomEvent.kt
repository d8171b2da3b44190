/*
 * One-off chat room view events: stop recording, or scroll messages to a position.
 */
package com.prilebex.skylex_app.features.chat.base

import com.prilebex.skylex_app.base.vm.BaseViewEvent

sealed class ChatRoomEvent : BaseViewEvent {
    object StopRecord : ChatRoomEvent()
    /**
     * No range check here, so the receiver must handle invalid positions.
     */
    data class ScrollMessagesToPosition(val position: Int) : ChatRoomEvent()
}
