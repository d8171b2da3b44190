/*
 * Ends onboarding for the fragment: it first posts a loading state for observers, then hands off
 * to the auth flow wizard taken from the parent scope.
 */
package com.prilebex.skylex_app.features.auth.onboarding

import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.auth.wizard.AuthFlowWizard

class OnboardingVm(
    private val authFlowWizard: AuthFlowWizard
) : BaseVm<OnboardingState>() {
    override val state: OnboardingState = OnboardingState()

    fun onOnboardingIsFinished() {
        state.loadingState.post(LoadingState.Loading)
        authFlowWizard.onOnboardingIsFinished()
    }
}
