package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.skylex_app.base.vm.LoadingState

internal suspend fun BaseChatRoomVm.onConsultationPlansLoaded(success: RequestResult.Success<Any>) {
    // Data must be a List; any other type throws ClassCastException here.
    state.consultations = success.data as List<Any>
    state.isConsultationsLoaded.post(true)
    state.loadingState.post(LoadingState.None)
    render()
}
