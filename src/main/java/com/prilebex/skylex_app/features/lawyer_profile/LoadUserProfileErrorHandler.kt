package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.skylex_app.base.vm.LoadingState

class LoadUserProfileErrorHandler(private val vm: LawyerProfileVm) {
    suspend fun invoke(e: Throwable) {
        // The loading state is cleared on failure too, so the spinner stops.
        vm.showErrorMessage(e)
        vm.state.loadingState.post(LoadingState.None)
    }
}
