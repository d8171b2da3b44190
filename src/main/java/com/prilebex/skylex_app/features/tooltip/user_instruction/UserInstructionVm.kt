/*
 * Walks the user through tooltips in a fixed order: support, then search, then book consultation.
 * Each step's callback records its tooltip as shown through TooltipsInteractor. It then posts the
 * next render state while the main-flow connector switches to the matching screen. A needShow flag
 * that comes back false ends the walk with router.back(). Closing early records all three tooltips
 * as shown.
 */
package com.prilebex.skylex_app.features.tooltip.user_instruction

import com.example.i_tooltips.TooltipsInteractor
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.main_flow.MainFlowChildConnector
import kotlinx.coroutines.launch
import org.koin.core.inject

class UserInstructionVm(
    private val mainFlowChildConnector: MainFlowChildConnector,
) : BaseVm<UserInstructionState>() {

    private val tooltipsInteractor: TooltipsInteractor by inject()

    override val state = UserInstructionState()

    fun onFirstLoad() {
        // If the support tooltip is not needed, the whole instruction is skipped, and the later
        // tooltips are never checked.
        if (tooltipsInteractor.needShowForUserSupportTooltip) {
            state.renderState.post(UserInstructionRenderState.ShowSupportTooltip)
            launch {
                mainFlowChildConnector.openSupport()
            }
        } else {
            router.back()
        }
    }

    fun onClose() {
        launch(dispatchers.main()) {
            // Every tooltip is recorded as shown, whichever step the user closed on, before
            // returning to support and leaving.
            tooltipsInteractor.setSupportTooltipForUserShown()
            tooltipsInteractor.setSearchTooltipForUserShown()
            tooltipsInteractor.setBookConsultationTooltipForUserShown()
            mainFlowChildConnector.openSupport()
            mainFlowChildConnector.onInstructionClosed()
            router.back()
        }
    }

    fun setSupportTooltipShown() {
        tooltipsInteractor.setSupportTooltipForUserShown()

        if (tooltipsInteractor.needShowForUserSearchTooltip) {
            state.renderState.post(UserInstructionRenderState.ShowSearchTooltip)
            launch {
                mainFlowChildConnector.openSearch()
            }
        } else {
            router.back()
        }
    }

    fun setSearchTooltipShown() {
        tooltipsInteractor.setSupportTooltipForUserShown()
        tooltipsInteractor.setSearchTooltipForUserShown()
        launch(dispatchers.main()) {
            state.renderState.post(UserInstructionRenderState.ShowBookConsultationTooltip)
        }
    }

    fun setBookConsultationTooltipShown() {
        tooltipsInteractor.setBookConsultationTooltipForUserShown()
        launch(dispatchers.main()) {
            // This is the same exit as onClose: it reopens support, notifies the main flow, then
            // pops this screen.
            mainFlowChildConnector.openSupport()
            mainFlowChildConnector.onInstructionClosed()
            router.back()
        }
    }

}
