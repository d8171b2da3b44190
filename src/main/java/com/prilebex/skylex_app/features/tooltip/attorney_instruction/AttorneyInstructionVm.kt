/*
 * Runs a step-by-step attorney walkthrough. On first load it picks the first pending tooltip,
 * search before profile, posts a render state to show it and asks the main flow to switch to the
 * matching screen. Each shown-callback marks its tooltip as shown and moves to the next pending
 * step or leaves. Closing, or finishing the profile step, marks the tooltips shown, opens chats,
 * notifies the main flow and navigates back.
 */
package com.prilebex.skylex_app.features.tooltip.attorney_instruction

import com.example.i_tooltips.TooltipsInteractor
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.main_flow.MainFlowChildConnector
import kotlinx.coroutines.launch
import org.koin.core.inject

class AttorneyInstructionVm(
    private val mainFlowChildConnector: MainFlowChildConnector,
) : BaseVm<AttorneyInstructionState>() {

    private val tooltipsInteractor: TooltipsInteractor by inject()

    override val state: AttorneyInstructionState = AttorneyInstructionState()

    fun onFirstLoad() {
        // The when branches are checked in order, so a pending search tooltip wins over a pending
        // profile one; with neither pending the screen closes at once.
        when {
            tooltipsInteractor.needShowForAttorneySearchTooltip -> {
                state.renderState.post(AttorneyInstructionRenderState.ShowSearchTooltip)
                launch { mainFlowChildConnector.openSearch() }
            }
            tooltipsInteractor.needShowForAttorneyProfileTooltip -> {
                state.renderState.post(AttorneyInstructionRenderState.ShowProfileTooltip)
                launch { mainFlowChildConnector.openProfile() }
            }
            else -> router.back()
        }
    }

    fun onClose() {
        launch(dispatchers.main()) {
            tooltipsInteractor.setSearchTooltipForAttorneyShown()
            tooltipsInteractor.setMobileCallsTooltipForAttorneyShown()
            tooltipsInteractor.setProfileTooltipAttorneyShown()
            mainFlowChildConnector.openChats()
            mainFlowChildConnector.onInstructionClosed()
            router.back()
        }
    }

    fun setSearchTooltipShown() {
        tooltipsInteractor.setSearchTooltipForAttorneyShown()
        // After search, the profile step is skipped if already shown, and then the screen just
        // goes back without opening chats.
        if (tooltipsInteractor.needShowForAttorneyProfileTooltip) {
            state.renderState.post(AttorneyInstructionRenderState.ShowProfileTooltip)
            launch { mainFlowChildConnector.openProfile() }
        } else {
            router.back()
        }
    }

    fun setProfileTooltipShown() {
        tooltipsInteractor.setProfileTooltipAttorneyShown()
        // The mobile-calls tooltip is also marked shown here, although this screen never posts a
        // state for it.
        tooltipsInteractor.setMobileCallsTooltipForAttorneyShown()
        launch(dispatchers.main()) {
            mainFlowChildConnector.openChats()
            mainFlowChildConnector.onInstructionClosed()
            router.back()
        }
    }
}
