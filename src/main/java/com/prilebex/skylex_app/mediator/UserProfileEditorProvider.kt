/*
 * Picks the profile editor route from the current user's role: lawyers get
 * LawyerProfileEditorScreen and everyone else gets UserProfileEditorScreen.
 */
package com.prilebex.skylex_app.mediator

import com.prilebex.i_user.UserInteractor
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.lawyer_profile_editor.LawyerProfileEditorScreen
import com.prilebex.skylex_app.features.user_profile_editor.UserProfileEditorScreen
import org.koin.core.KoinComponent
import org.koin.core.inject

object UserProfileEditorProvider : KoinComponent {

    private val userInteractor by inject<UserInteractor>()

    fun provideUserProfileEditorScreen(): Route {
        // userInfo is read again on each call, so the route follows the current user info rather
        // than a cached value.
        return if (userInteractor.userInfo.isLawyer)
            LawyerProfileEditorScreen
        else
            UserProfileEditorScreen
    }
}
