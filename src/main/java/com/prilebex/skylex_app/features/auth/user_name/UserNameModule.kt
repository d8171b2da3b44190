/*
 * Registers UserNameVm, taking the AuthFlowWizard from the Koin scope named by the parameter the
 * fragment passes in.
 */
package com.prilebex.skylex_app.features.auth.user_name

import com.prilebex.skylex_app.features.auth.wizard.AuthFlowWizard
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val userNameModule = module {
    viewModel { (scopeId: String) ->
        UserNameVm(getKoin().getScope(scopeId).get<AuthFlowWizard>())
    }
}
