package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.skylex_app.view.ShareButtonState

class ShareProfileErrorHandler(private val vm: LawyerProfileVm) {
    suspend fun invoke(e: Throwable) {
        // The button is reset before the error is reported.
        vm.state.shareButtonState.post(ShareButtonState.Default)
        vm.onError(e)
    }
}
