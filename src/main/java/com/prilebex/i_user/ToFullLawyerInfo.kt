package com.prilebex.i_user

import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.FullLawyerInfo

fun UserInteractor.toFullLawyerInfo(
    info: ExtendedLawyerInfo
): FullLawyerInfo {
    // Pairs info with the interactor's userInfo as it is at call time.
    return FullLawyerInfo(userInfo, info)
}
