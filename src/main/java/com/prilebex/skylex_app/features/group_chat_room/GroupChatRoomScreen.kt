/*
 * A navigation route whose fixed key names the screen and whose fragment is built from the stored
 * mode.
 */
package com.prilebex.skylex_app.features.group_chat_room

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode

class GroupChatRoomScreen(private val mode: ChatRoomMode) : Route() {

    override fun getScreenKey(): String = "GroupChatRoomFragment"

    override fun getFragment(): Fragment = GroupChatRoomFragment.getInstance(mode)
}
