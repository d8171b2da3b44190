/*
 * Keeps the attorney or not-attorney choice in AttorneyState and passes the final choice to the
 * AuthFlowWizard. The choice is first filled from the locally stored profile, can then be changed
 * by taps, and is read once when Next is pressed.
 */
package com.prilebex.skylex_app.features.auth.attorney

import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.auth.wizard.AuthFlowWizard
import kotlinx.coroutines.launch
import org.koin.core.inject

class AttorneyVm(private val authFlowWizard: AuthFlowWizard) : BaseVm<AttorneyState>() {

    private val analyticsInteractor by inject<AnalyticsInteractor>()
    private val userInteractor by inject<UserInteractor>()

    override val state: AttorneyState = AttorneyState()

    /**
     * Runs once per view model instance, so a retained instance does not report the screen opening
     * again.
     */
    init {
        analyticsInteractor.trackSelectRoleScreenOpened()
    }

    fun onFirstLoad() {
        launch {
            userInteractor.loadLocalSelfProfileInfo().handleResult {
                state.isAttorney.post(it.data.isLawyer)
            }
        }
    }

    fun onAttorneySelected() {
        state.isAttorney.post(true)
    }

    fun onNotAttorneySelected() {
        state.isAttorney.post(false)
    }

    fun onNextClicked() {
        // If the property holds no value, the wizard is told the user is not an attorney.
        authFlowWizard.onUserTypeSelected(state.isAttorney.getValueOrElse(false))
    }
}
