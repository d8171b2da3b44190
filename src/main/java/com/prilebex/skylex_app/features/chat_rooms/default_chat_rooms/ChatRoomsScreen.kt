/*
 * Navigation route that builds a new ChatRoomsFragment and uses its TAG as the screen key.
 */
package com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object ChatRoomsScreen : Route() {

    override fun getFragment(): Fragment = ChatRoomsFragment()
    override fun getScreenKey(): String = ChatRoomsFragment.TAG
}
