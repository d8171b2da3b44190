package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom

/**
 * Hands only the chat room from the success result to the caller's action.
 */
class DoActionInChatRoomSuccessHandler(private val action: (chatRoom: ChatRoom) -> Unit) {
    suspend fun invoke(success: RequestResult.Success<ChatRoom>) {
        action(success.data)
    }
}
