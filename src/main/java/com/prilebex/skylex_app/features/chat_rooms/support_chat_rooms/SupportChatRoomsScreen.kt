/*
 * Navigation route that builds a new SupportChatRoomsFragment and uses the fragment's TAG as its
 * screen key.
 */
package com.prilebex.skylex_app.features.chat_rooms.support_chat_rooms

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object SupportChatRoomsScreen : Route() {

    override fun getScreenKey(): String = SupportChatRoomsFragment.TAG

    override fun getFragment(): Fragment = SupportChatRoomsFragment()

}
