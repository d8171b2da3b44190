/*
 * Builds the navigation route for a profile screen, picking the lawyer or regular user variant and
 * logging an analytics event with the profile's user id first. Koin resolves its dependencies
 * lazily on first use.
 */
package com.prilebex.skylex_app.mediator

import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.lawyer_profile.LawyerProfileScreen
import com.prilebex.skylex_app.features.user_profile.UserProfileLaunchMode
import com.prilebex.skylex_app.features.user_profile.UserProfileScreen
import org.koin.core.KoinComponent
import org.koin.core.inject

object UserProfileProvider : KoinComponent {
    private val userInteractor by inject<UserInteractor>()
    private val analyticsInteractor by inject<AnalyticsInteractor>()

    /**
     * Takes the lawyer flag and id from the signed-in user's info and opens the chosen screen in
     * its own-profile mode.
     */
    fun provideSelfProfileScreen(): Route {
        analyticsInteractor.trackUserInfoLog(userId = userInteractor.userInfo.id)
        return if (userInteractor.userInfo.isLawyer) {
            LawyerProfileScreen(UserProfileLaunchMode.MyProfile)
        } else {
            UserProfileScreen(UserProfileLaunchMode.MyProfile)
        }
    }

    /**
     * The caller supplies the lawyer flag, so no user lookup happens here.
     */
    fun provideUserProfileScreen(
        isLawyer: Boolean,
        userId: String,
    ): Route {
        analyticsInteractor.trackUserInfoLog(userId = userId)
        return if (isLawyer) {
            LawyerProfileScreen(UserProfileLaunchMode.UserProfile(userId))
        } else {
            UserProfileScreen(UserProfileLaunchMode.UserProfile(userId))
        }
    }
}
