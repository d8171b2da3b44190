package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.mapResult
import kotlinx.coroutines.delay

/**
 * When withDelay is true, waits 500 ms before requesting the chat room info.
 */
internal suspend fun BaseChatRoomVm.runInitChatRoom(withDelay: Boolean) {
    if (withDelay) delay(500)

    handleResultWithError(
        getChatRoomInfo().mapResult(initChatRoomMapper(this)),
        initChatRoomSuccessHandler(this),
        initChatRoomErrorHandler(this),
    )
}
