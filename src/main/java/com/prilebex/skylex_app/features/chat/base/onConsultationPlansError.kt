package com.prilebex.skylex_app.features.chat.base

import com.prilebex.skylex_app.base.vm.LoadingState

/**
 * Marks consultations unloaded and clears loading before handing the error on.
 */
internal suspend fun BaseChatRoomVm.onConsultationPlansError(e: Throwable) {
    state.isConsultationsLoaded.post(false)
    state.loadingState.post(LoadingState.None)
    onError(e)
}
