package com.prilebex.skylex_app.features.chat.base

import com.prilebex.skylex_app.base.vm.LoadingState

internal suspend fun BaseChatRoomVm.onInitialChatRoomError(e: Throwable) {
    // Fields are set directly rather than posted; render then draws from them.
    state.initialLoadState = ChatRoomLoadState.Error
    state.loading = LoadingState.None
    render()
}
