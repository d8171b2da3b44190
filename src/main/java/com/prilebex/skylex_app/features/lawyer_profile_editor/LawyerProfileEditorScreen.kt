/*
 * Navigation route keyed by the fragment's TAG that builds a new LawyerProfileEditorFragment on
 * every getFragment call.
 */
package com.prilebex.skylex_app.features.lawyer_profile_editor

import androidx.fragment.app.Fragment

import com.prilebex.navigation.Route

object LawyerProfileEditorScreen : Route() {

    override fun getScreenKey(): String = LawyerProfileEditorFragment.TAG

    override fun getFragment(): Fragment = LawyerProfileEditorFragment()
}
