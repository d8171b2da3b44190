/*
 * Navigation route that opens AuthFlowFragment with a launch mode; as a data class, screens with
 * equal modes compare equal.
 */
package com.prilebex.skylex_app.features.auth

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.auth.wizard.AuthLaunchMode

data class AuthScreen(private val mode: AuthLaunchMode) : Route() {
    override fun getScreenKey() = "AuthFlowFragment"

    override fun getFragment(): Fragment {
        return AuthFlowFragment.getInstance(mode)
    }
}
