/*
 * Drives the user-name step of the auth flow. It prefills both names from the locally stored
 * profile and re-checks the finish flag after each edit. On finish it saves the names with the
 * wizard's attorney flag, maps the result through a support-id sync, and on success hands control
 * back to the wizard. All results reach the view as posts to the shared state object.
 */
package com.prilebex.skylex_app.features.auth.user_name

import com.prilebex.base.utils.map
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_support.SupportInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.auth.wizard.AuthFlowWizard
import kotlinx.coroutines.launch
import org.koin.core.inject

class UserNameVm(private val authFlowWizard: AuthFlowWizard) : BaseVm<UserNameState>() {
    private val analyticsInteractor: AnalyticsInteractor by inject()
    private val userInteractor: UserInteractor by inject()
    private val supportInteractor: SupportInteractor by inject()

    override val state = UserNameState()

    init {
        analyticsInteractor.trackEnterNameScreenOpened()
    }

    fun onFirstLoad() {
        launch {
            // Prefilling does not call checkFinishEnabled, so the finish flag stays false until
            // the user edits a field.
            handleResult(userInteractor.loadLocalSelfProfileInfo()) {
                state.name.post(it.data.firstName)
                state.secondName.post(it.data.lastName)
            }
        }
    }

    fun onNameChanged(name: String) {
        state.name.post(name)
        checkFinishEnabled()
    }

    fun onSecondNameChanged(secondName: String) {
        state.secondName.post(secondName)
        checkFinishEnabled()
    }

    fun onFinishClicked() {
        state.loadingState.post(LoadingState.Loading)

        launch {
            // The also block resets loading whatever the outcome, before handleResult runs the
            // success block.
            handleResult(
                userInteractor.updateSelfUserInfo(
                    isLawyer = authFlowWizard.isAttorney,
                    name = state.name.getValueOrElse(""),
                    secondName = state.secondName.getValueOrElse("")
                ).map {
                    supportInteractor.syncLocalSupportIds()
                }.also { state.loadingState.post(LoadingState.None) }
            ) {
                authFlowWizard.onUserInfoUpdated()
            }
        }
    }

    /**
     * For example, a name of two spaces with a second name of "Lee" gives false, because a field
     * that is blank after trimming counts as empty.
     */
    private fun checkFinishEnabled() {
        state.isFinishEnabled.post(
            state.name.getValueOrElse("").trim().isNotEmpty() && state.secondName.getValueOrElse("")
                .trim().isNotEmpty()
        )
    }
}
