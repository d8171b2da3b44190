/*
 * Registers AttorneyVm with a scope id parameter and resolves its AuthFlowWizard from the Koin
 * scope with that id.
 */
package com.prilebex.skylex_app.features.auth.attorney

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val isAttorneyModule = module {
    viewModel { (scopeId: String) ->
        AttorneyVm(
            authFlowWizard = getKoin().getScope(scopeId).get()
        )
    }
}
