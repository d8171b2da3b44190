/*
 * A navigation route that builds the tooltip fragment for a parent scope name and keys the screen
 * by the fragment's tag.
 */
package com.prilebex.skylex_app.features.tooltip.user_instruction

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

class UserInstructionScreen(private val parentScope: String) : Route() {

    override fun getFragment(): Fragment = UserInstructionFragment.getInstance(parentScope)

    override fun getScreenKey(): String = UserInstructionFragment.TAG
}
