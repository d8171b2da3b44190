package com.prilebex.i_messages

import com.prilebex.i_messages.response.RemoteMessageData

/**
 * Returns whatever the helper produces; contact matching happens entirely there.
 */
private suspend fun MessagesInteractor.matchRemoteMessages(
    remoteData: List<RemoteMessageData>
): List<RemoteMessageData> {
    return messagesMatchHelper.matchRemoteMessageDataAndContacts(remoteData)
}
