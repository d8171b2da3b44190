package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.user.UserInfo

/**
 * Passes the whole list through and returns the interactor's result unchanged.
 */
internal suspend fun BaseChatRoomVm.createSupportChatRoom(list: List<UserInfo>): RequestResult<ChatRoom> {
    return chatRoomsInteractor.createSupportChatRoomIfNeeded(list)
}
