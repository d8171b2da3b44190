/*
 * Navigation route to the group chat info step: it is keyed by the fragment's TAG, and each
 * getFragment call builds a new fragment carrying these members.
 */
package com.prilebex.skylex_app.features.create_group_chat.fill_group_chat_info

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.create_group_chat.pick_members.data.ChatMemberInfo

class FillGroupChatInfoScreen(private val members: List<ChatMemberInfo>): Route() {
    override fun getScreenKey() = FillGroupChatInfoFragment.TAG
    override fun getFragment(): Fragment = FillGroupChatInfoFragment.getInstance(members)
}
