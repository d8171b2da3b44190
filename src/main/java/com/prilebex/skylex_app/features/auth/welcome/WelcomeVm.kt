/*
 * Welcome view model. startMainFlow tells the shared AuthFlowWizard that the welcome step is
 * finished, then posts LoadingState.None to the screen state.
 */
package com.prilebex.skylex_app.features.auth.welcome

import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.auth.wizard.AuthFlowWizard

class WelcomeVm(private val authFlowWizard: AuthFlowWizard) : BaseVm<WelcomeState>() {

    override val state = WelcomeState()

    fun startMainFlow() {
        authFlowWizard.onWelcomeFinished()

        state.loadingState.post(LoadingState.None)

    }
}
