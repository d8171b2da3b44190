/*
 * Picks which instruction screen route to show, depending on whether the current user is a lawyer.
 */
package com.prilebex.skylex_app.mediator

import com.prilebex.i_user.UserInteractor
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.tooltip.attorney_instruction.AttorneyInstructionScreen
import com.prilebex.skylex_app.features.tooltip.user_instruction.UserInstructionScreen
import org.koin.core.KoinComponent
import org.koin.core.inject

object InstructionProvider : KoinComponent {
    /**
     * Resolved lazily from Koin on first access, so Koin must be started before
     * provideInstructionScreen is called.
     */
    private val userInteractor: UserInteractor by inject()

    fun provideInstructionScreen(fragmentScopeId: String): Route {
        return if (userInteractor.userInfo.isLawyer) {
            AttorneyInstructionScreen(fragmentScopeId)
        } else {
            UserInstructionScreen(fragmentScopeId)
        }
    }
}
