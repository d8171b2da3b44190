/*
 * Navigation route that opens the lawyer profile fragment for a given user-profile launch mode.
 */
package com.prilebex.skylex_app.features.lawyer_profile

import androidx.fragment.app.Fragment

import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.user_profile.UserProfileLaunchMode

class LawyerProfileScreen(
    private val launchMode: UserProfileLaunchMode
) : Route() {

    override fun getFragment(): Fragment {
        return LawyerProfileFragment.getInstance(launchMode)
    }

    /**
     * The key is the same for every launch mode.
     */
    override fun getScreenKey(): String {
        return "LawyerProfileFragment"
    }
}
