package com.prilebex.i_messages

private suspend fun MessagesInteractor.handleRemoveMessage(messageId: String, roomId: String) {
    repository.removeLocalMessages(listOf(messageId))

    // Runs after the local delete, so the last message is found without the removed one.
    updateLastMessageAfterRemove(roomId)
}
