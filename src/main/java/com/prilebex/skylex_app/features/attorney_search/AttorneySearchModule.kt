/*
 * Koin module that builds AttorneySearchVm with the MainFlowChildConnector taken from the Koin
 * scope whose id is given as the view model's parameter.
 */
package com.prilebex.skylex_app.features.attorney_search

import com.prilebex.skylex_app.features.main_flow.MainFlowChildConnector
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val attorneySearchModule = module {
    viewModel { (id: String) ->
        AttorneySearchVm(
            mainFlowChildConnector = getKoin().getScope(id).get<MainFlowChildConnector>()
        )
    }
}
