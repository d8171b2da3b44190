package com.prilebex.skylex_app.features.user_profile_editor

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object UserProfileEditorScreen : Route() {
    /**
     * Builds a new fragment on every access.
     */
    override val fragment: Fragment
        get() = UserProfileEditorFragment()
    override val screenKey: String = UserProfileEditorFragment.TAG
}
