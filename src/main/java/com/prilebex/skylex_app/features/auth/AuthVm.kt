/*
 * Thin view model that forwards save, restore, initial-screen and back calls to the auth wizard
 * and copies its step changes into AuthState from construction on.
 */
package com.prilebex.skylex_app.features.auth

import android.os.Bundle
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.auth.wizard.AuthFlowWizard
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow

class AuthVm(
    private val authFlowWizard: AuthFlowWizard
) : BaseVm<AuthState>() {

    override val state = AuthState()

    init {
        subscribeToStepChange()
    }

    fun onSaveState(bundle: Bundle) {
        authFlowWizard.saveState(bundle)
    }

    fun onRestoreState(bundle: Bundle?) {
        authFlowWizard.restoreState(bundle)
    }

    fun openInitialScreen() {
        authFlowWizard.openInitialScreen()
    }

    fun renderPreviousScreen() {
        authFlowWizard.goBack()
    }

    // Mirrors every step change of the wizard into the state
    private fun subscribeToStepChange() {
        // consumeAsFlow allows a single collector and cancels the channel when collection stops,
        // so a second subscription to stepChangedChannel would fail.
        launch(dispatchers.main()) {
            authFlowWizard.stepChangedChannel
                .consumeAsFlow()
                .collect {
                    state.currentStep.post(it)
                }
        }
    }
}
