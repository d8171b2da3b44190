/*
 * Builds WelcomeVm, fetching AuthFlowWizard from the Koin scope whose id the caller passes.
 */
package com.prilebex.skylex_app.features.auth.welcome

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val welcomeModule = module {

    viewModel { (bootstrapScopeId: String) ->
        WelcomeVm(
            authFlowWizard = getKoin().getScope(bootstrapScopeId).get()
        )
    }
}
