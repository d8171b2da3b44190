package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.FullLawyerInfo
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.LoadingState

class SaveNewUserInfoSuccessHandler(private val vm: LawyerProfileVm) {
    suspend fun invoke(success: RequestResult.Success<FullLawyerInfo>) {
        // The loading state is cleared before the toast and the reload.
        vm.state.loadingState.post(LoadingState.None)
        vm.messageController.showToast(R.string.profile_editor_saved)
        // The saved data in the result is not used. The profile is loaded again instead.
        vm.loadUserInfo()
    }
}
