package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.doOnSuccess
import com.prilebex.domain.chat_room.ChatRoom

internal suspend fun BaseChatRoomVm.matchChatRoomUsers(room: ChatRoom): RequestResult<ChatRoom> {
    val uids = room.users.map { it.id }
    // A failed user load is ignored: originalUsersInfo keeps its previous value and matching still
    // runs.
    userInteractor.loadRemoteUsersByIds(uids).doOnSuccess {
        originalUsersInfo = it
    }
    return chatRoomMatchHelper.matchRoomAndContacts(room)
}
