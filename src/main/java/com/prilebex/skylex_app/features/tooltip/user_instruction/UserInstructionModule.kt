/*
 * Registers a Koin view model factory that takes a scope name and gives UserInstructionVm the
 * MainFlowChildConnector held in that scope.
 */
package com.prilebex.skylex_app.features.tooltip.user_instruction

import com.prilebex.skylex_app.features.main_flow.MainFlowChildConnector
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val userInstructionModule = module {
    viewModel { (scopeName: String) ->
        UserInstructionVm(
            getKoin().getScope(scopeName).get<MainFlowChildConnector>()
        )
    }
}
