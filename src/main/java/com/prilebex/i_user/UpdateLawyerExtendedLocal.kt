package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedLawyerInfo

suspend fun UserInteractor.updateLocalExtendedSelfLawyerInfo(
    info: ExtendedLawyerInfo
): RequestResult<ExtendedLawyerInfo> {
    // The repository result, success or failure, is passed through as is.
    return repository.updateLocalExtendedSelfLawyerInfo(info)
}
