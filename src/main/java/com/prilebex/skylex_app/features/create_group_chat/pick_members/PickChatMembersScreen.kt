/*
 * Navigation route that builds a new PickChatMembersFragment and keys the screen by its TAG.
 */
package com.prilebex.skylex_app.features.create_group_chat.pick_members

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object PickChatMembersScreen : Route() {

    override fun getFragment(): Fragment = PickChatMembersFragment()

    override fun getScreenKey() = PickChatMembersFragment.TAG
}
