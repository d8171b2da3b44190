package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_user.request.UpdateExtendedLawyerInfoRequest

suspend fun UserInteractor.updateRemoteExtendedLawyerInfo(
    info: UserInfo,
    request: UpdateExtendedLawyerInfoRequest
): RequestResult<ExtendedLawyerInfo> {
    // Only the request reaches the repository, and its result is returned unchanged.
    return repository.updateRemoteExtendedLawyerInfo(request)
}
