/*
 * Registers the instruction view model with Koin; the scope name passed as a parameter picks the
 * scope that supplies its MainFlowChildConnector.
 */
package com.prilebex.skylex_app.features.tooltip.attorney_instruction

import com.prilebex.skylex_app.features.main_flow.MainFlowChildConnector

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val attorneyInstructionModule = module {
    viewModel { (parentScope: String) ->
        AttorneyInstructionVm(getKoin().getScope(parentScope).get<MainFlowChildConnector>())
    }
}
