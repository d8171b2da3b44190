/*
 * Navigation route that creates the user profile fragment for a given launch mode.
 */
package com.prilebex.skylex_app.features.user_profile

import androidx.fragment.app.Fragment

import com.prilebex.navigation.Route

class UserProfileScreen(private val launchMode: UserProfileLaunchMode) : Route() {
    override fun getFragment(): Fragment {
        return UserProfileFragment.getInstance(launchMode)
    }

    override fun getScreenKey(): String {
        // The key is the same for every launch mode.
        return "UserProfileFragment"
    }
}
