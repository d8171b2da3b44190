package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.FullLawyerInfo
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.lawyer_profile.data.RenderUserData

class LoadUserProfileSuccessHandler(private val vm: LawyerProfileVm) {
    suspend fun invoke(success: RequestResult.Success<FullLawyerInfo>) {
        // False marks another user's profile rather than the user's own.
        vm.state.userInfo.post(RenderUserData(false, vm.launchMode, success.data))
        // The loading state is cleared only after the profile data has been posted.
        vm.state.loadingState.post(LoadingState.None)
    }
}
