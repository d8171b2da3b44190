/*
 * Navigation route that opens a new FragmentWelcome, keyed by that fragment's TAG.
 */
package com.prilebex.skylex_app.features.auth.welcome

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object WelcomeScreen : Route() {

    override fun getFragment(): Fragment = FragmentWelcome()

    override fun getScreenKey(): String = FragmentWelcome.TAG
}
