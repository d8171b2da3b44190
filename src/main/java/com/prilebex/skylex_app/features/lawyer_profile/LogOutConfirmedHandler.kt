package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.skylex_app.features.auth.AuthScreen
import com.prilebex.skylex_app.features.auth.wizard.AuthLaunchMode

class LogOutConfirmedHandler(private val vm: LawyerProfileVm) {
    suspend fun invoke() {
        // The auth screen becomes the new root and opens in its initial launch mode.
        vm.globalRouter.newRootScreen(AuthScreen(AuthLaunchMode.Initial).withDefaultAnim())
    }
}
