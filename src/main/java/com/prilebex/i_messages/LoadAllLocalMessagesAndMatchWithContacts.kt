package com.prilebex.i_messages

import com.prilebex.domain.messages.Message

/**
 * Only delegates to messagesMatchHelper; the caller supplies the local messages.
 */
internal suspend fun MessagesInteractor.matchLocalMessagesWithContacts(
    localMessages: List<Message>
): List<Message> = messagesMatchHelper.matchMessagesAndContacts(localMessages)
