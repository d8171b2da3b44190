/*
 * Deletes every locally stored chat room from the database when the user logs out.
 */
package com.prilebex.i_chat_rooms

import com.prilebex.base.logout.LogoutListener
import com.prilebex.database.chat_room.ChatRoomsDao

class ChatRoomsLogoutListener(
    private val db: ChatRoomsDao
) : LogoutListener {
    override suspend fun onLogout() {
        db.deleteAllChatRooms()
    }
}
