package com.prilebex.skylex_app.features.auth.onboarding

import com.prilebex.skylex_app.features.auth.wizard.AuthFlowWizard

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin's getScope throws if no scope with that id is open.
 */
val onboardingModule = module {
    // The parameter is the id of the scope that holds the auth flow wizard
    viewModel { (scopeId: String) ->
        OnboardingVm(getKoin().getScope(scopeId).get<AuthFlowWizard>())
    }
}
