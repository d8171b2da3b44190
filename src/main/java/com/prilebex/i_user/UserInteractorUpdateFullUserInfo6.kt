package com.prilebex.i_user

import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.FullUserInfo

internal class UserInteractorUpdateFullUserInfo6(
    private val interactor: UserInteractor
) {
    suspend operator fun invoke(
        info: ExtendedUserInfo
    ): FullUserInfo {
        // Pairs the interactor's current userInfo with the given extended info. Nothing is saved
        // here.
        return FullUserInfo(
            interactor.userInfo,
            info
        )
    }
}
