package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom

/** Сопоставляет входящий [ChatRoom] с контактами через [vm.chatRoomMatchHelper]. */
internal class ChatRoomUpdateMatcher(
    private val vm: BaseChatRoomVm
) {
    /**
     * Always wraps the result in Success; a failure in matching propagates as an exception.
     */
    suspend operator fun invoke(room: ChatRoom): RequestResult.Success<ChatRoom> =
        RequestResult.Success(vm.chatRoomMatchHelper.matchRoomAndContacts(room))
}
