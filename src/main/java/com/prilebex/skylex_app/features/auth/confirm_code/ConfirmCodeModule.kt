/*
 * Registers how Koin builds ConfirmCodeVm: from the phone and the AuthFlowWizard found in the flow
 * scope named by flowScopeId.
 */
package com.prilebex.skylex_app.features.auth.confirm_code

import com.prilebex.skylex_app.features.auth.wizard.AuthFlowWizard
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val confirmCodeModule = module {
    viewModel { (phone: String, flowScopeId: String) ->
        ConfirmCodeVm(
            phone,
            getKoin().getScope(flowScopeId).get<AuthFlowWizard>()
        )
    }
}
