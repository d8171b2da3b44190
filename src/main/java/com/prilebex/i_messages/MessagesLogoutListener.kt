/*
 * When logout is signalled, onLogout suspends while the injected chat room messages DAO deletes
 * stored messages.
 */
package com.prilebex.i_messages

import com.prilebex.base.logout.LogoutListener
import com.prilebex.database.messages.ChatRoomMessagesDao

class MessagesLogoutListener(private val db: ChatRoomMessagesDao) : LogoutListener {
    override suspend fun onLogout() {
        db.deleteMessages()
    }
}
