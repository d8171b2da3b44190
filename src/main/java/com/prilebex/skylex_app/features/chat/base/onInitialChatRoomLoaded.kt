package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom

internal suspend fun BaseChatRoomVm.onInitialChatRoomLoaded(request: RequestResult.Success<Any>) {
    val room = request.data as ChatRoom
    // Users are mapped before the room is posted; subscriptions and message loading follow.
    mapUsersForAttorney(room)
    state.chatRoom.post(room)
    subscribeToFileDownloadedEvent()
    subscribeToChatRoomUpdate()
    loadRoomAvatar()
    loadInitialMessages()
}
