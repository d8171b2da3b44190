package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.errors.GetChatRoomInfoError
import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.domain.user.UserInfo
import com.prilebex.skylex_app.features.chat.data.ChatType

internal suspend fun BaseChatRoomVm.createChatRoomForUser(info: UserInfo?): RequestResult<ChatRoom> {
    // A null user yields a GetChatRoomInfoError result instead of throwing.
    if (info == null) return RequestResult.Error(GetChatRoomInfoError())
    return chatRoomsInteractor.createChatRoomIfNeeded(
        info,
        if (chatMode.chatType is ChatType.UserToUser) RoomType.Default
        else RoomType.SupportRoom,
    )
}
