package com.prilebex.skylex_app.features.chat.base

/**
 * Load states of a chat room.
 */
sealed class ChatRoomLoadState {
    /**
     * Data-free singletons, so a type check is all that tells them apart.
     */
    object Initial : ChatRoomLoadState()
    object Error : ChatRoomLoadState()
    object Empty : ChatRoomLoadState()
}
