package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.base.utils.RequestResult
import com.prilebex.skylex_app.view.ShareButtonState

class ShareProfileSuccessHandler(private val vm: LawyerProfileVm) {
    suspend fun invoke(success: RequestResult.Success<Boolean>) {
        // The Boolean result is not read. Any success resets the button.
        vm.state.shareButtonState.post(ShareButtonState.Default)
    }
}
