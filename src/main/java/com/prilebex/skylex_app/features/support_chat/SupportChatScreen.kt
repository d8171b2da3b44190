/*
 * Navigation route that opens SupportChatFragment for the given mode under a fixed screen key.
 */
package com.prilebex.skylex_app.features.support_chat

import androidx.fragment.app.Fragment

import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode

data class SupportChatScreen(private val mode: ChatRoomMode) : Route() {
    override fun getFragment(): Fragment {
        return SupportChatFragment.getInstance(mode)
    }

    /**
     * The key ignores mode, so routes with different modes share one key.
     */
    override fun getScreenKey(): String {
        return "SupportChatFragment"
    }

}
