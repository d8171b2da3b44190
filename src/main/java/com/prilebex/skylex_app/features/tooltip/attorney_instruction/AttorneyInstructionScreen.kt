/*
 * Navigation route that creates the instruction fragment for a parent scope name and uses the
 * fragment's TAG as its screen key.
 */
package com.prilebex.skylex_app.features.tooltip.attorney_instruction

import androidx.fragment.app.Fragment

import com.prilebex.navigation.Route

class AttorneyInstructionScreen(private val parentScope: String) : Route() {

    override fun getFragment(): Fragment = AttorneyInstructionFragment.getInstance(parentScope)

    override fun getScreenKey(): String = AttorneyInstructionFragment.TAG

}
