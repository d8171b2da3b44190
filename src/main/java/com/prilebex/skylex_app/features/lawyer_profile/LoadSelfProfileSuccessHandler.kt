package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.FullLawyerInfo
import com.prilebex.skylex_app.features.lawyer_profile.data.RenderUserData

class LoadSelfProfileSuccessHandler(private val vm: LawyerProfileVm) {
    suspend fun invoke(success: RequestResult.Success<FullLawyerInfo>) {
        // True marks the user's own profile. Unlike the other-user handler, this does not clear
        // the loading state.
        vm.state.userInfo.post(RenderUserData(true, vm.launchMode, success.data))
    }
}
