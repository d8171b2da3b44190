/*
 * Route that lets the navigator open OnboardingFragment, keyed by its TAG.
 */
package com.prilebex.skylex_app.features.auth.onboarding

import androidx.fragment.app.Fragment

import com.prilebex.navigation.Route

object OnboardingScreen : Route() {
    override fun getFragment(): Fragment = OnboardingFragment()
    override fun getScreenKey(): String = OnboardingFragment.TAG
}
