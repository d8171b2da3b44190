/*
 * Navigation route that builds a ChatRoomFragment for the given mode under a screen key that does
 * not depend on the mode.
 */
package com.prilebex.skylex_app.features.chat_room

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode

class ChatRoomScreen(
    private val mode: ChatRoomMode
) : Route() {

    override fun getFragment(): Fragment = ChatRoomFragment.getInstance(mode)

    override fun getScreenKey(): String = "ChatRoomFragment"
}
