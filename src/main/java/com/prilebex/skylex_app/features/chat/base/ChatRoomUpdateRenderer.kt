package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom

/** Публикует обновлённый [ChatRoom] в [vm.state.chatRoom] и перерисовывает UI. */
internal class ChatRoomUpdateRenderer(
    private val vm: BaseChatRoomVm
) {
    /**
     * The room is posted to state before render() is called, so the render pass comes after the
     * update.
     */
    suspend operator fun invoke(success: RequestResult.Success<ChatRoom>) {
        vm.state.chatRoom.post(success.data)
        vm.render()
    }
}
