/*
 * Navigation route that opens a new CreateChatFragment, keyed by the fragment's TAG.
 */
package com.prilebex.skylex_app.features.create_chat

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object CreateChatScreen : Route() {
    override fun getFragment(): Fragment = CreateChatFragment()

    override fun getScreenKey(): String = CreateChatFragment.TAG
}
