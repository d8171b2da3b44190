package com.prilebex.skylex_app.features.main_flow

import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_support.SupportInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.features.main_flow.menu.BottomMenuProvider
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val mainFlowModule = module {
    scope<MainFlowFragment> {
        // Scoped, so each MainFlowFragment scope holds one connector that its view model also
        // receives.
        scoped { MainFlowChildConnector() }
    }

    factory { BottomMenuProvider(get<UserInteractor>(), get<SupportInteractor>()) }

    viewModel { (scopeName: String) ->
        val ci = get<CallsInteractor>()
        // scopeName must name a scope that is already open when the view model is built.
        val scope = getKoin().getScope(scopeName)
        val childConnector = scope.get<MainFlowChildConnector>()
        MainFlowVm(ci, scopeName, childConnector)
    }
}
