/*
 * Navigation route for the group chat info screen; it builds the fragment for its room and keys
 * the screen by the fragment's TAG.
 */
package com.prilebex.skylex_app.features.group_chat_info

import androidx.fragment.app.Fragment
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.navigation.Route

class GroupChatInfoScreen(private val room: ChatRoom) : Route() {

    override fun getFragment(): Fragment = GroupChatInfoFragment.getInstance(room)

    override fun getScreenKey(): String = GroupChatInfoFragment.TAG
}
