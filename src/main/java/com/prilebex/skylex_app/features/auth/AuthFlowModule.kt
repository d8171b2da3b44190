/*
 * Registers the auth flow in Koin: a wizard kept per AuthFlowFragment scope, and an AuthVm that
 * fetches that wizard from the fragment's scope, so both share one instance.
 */
package com.prilebex.skylex_app.features.auth

import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.base.navigation.CiceroneHolder
import com.prilebex.skylex_app.features.auth.wizard.AuthFlowWizard
import com.prilebex.skylex_app.features.auth.wizard.AuthLaunchMode
import com.prilebex.skylex_app.features.auth.wizard.DefaultAuthFlowWizard
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import android.content.SharedPreferences

val authFlowModule = module {
    scope<AuthFlowFragment> {
        // Because the wizard is scoped, the first lookup in a scope fixes its launch mode, and
        // later lookups in that scope reuse that wizard.
        scoped<AuthFlowWizard> { (mode: AuthLaunchMode) ->
            DefaultAuthFlowWizard(
                ciceroneHolder = get<CiceroneHolder>(),
                globalRouter = get<GlobalRouter>(),
                launchMode = mode,
                sharedPreferences = get<SharedPreferences>()
            )
        }

    }

    // The wizard lives in the fragment's scope, looked up by its id
    viewModel { (scopeId: String, mode: AuthLaunchMode) ->
        val scope = getKoin().getScope(scopeId)
        // getScope throws if the id names no open scope, so the fragment's scope must exist first.
        val authFlowWizard: AuthFlowWizard = scope.get { parametersOf(mode) }
        AuthVm(authFlowWizard)
    }
}
