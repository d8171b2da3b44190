package com.prilebex.skylex_app.features.user_profile_editor

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

/**
 * Navigation route that builds a new UserProfileEditorFragment and uses the fragment's TAG as its
 * screen key.
 */
object UserProfileEditorScreen : Route() {
    override fun getFragment(): Fragment = UserProfileEditorFragment()
    override fun getScreenKey(): String = UserProfileEditorFragment.TAG
}
