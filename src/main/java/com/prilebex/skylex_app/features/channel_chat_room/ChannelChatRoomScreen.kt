/*
 * Navigation route that opens the channel chat room fragment for a given mode.
 */
package com.prilebex.skylex_app.features.channel_chat_room

import androidx.fragment.app.Fragment

import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode

class ChannelChatRoomScreen(private val mode: ChatRoomMode) : Route() {

	/**
	 * The key reuses the group chat room name.
	 */
	override fun getScreenKey(): String = "GroupChatRoomFragment"

	override fun getFragment(): Fragment = ChannelChatRoomFragment.getInstance(mode)
}
