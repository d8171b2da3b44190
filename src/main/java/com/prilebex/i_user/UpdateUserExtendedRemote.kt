package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_user.request.UpdateExtendedUserInfoRequest

suspend fun UserInteractor.updateRemoteExtendedUserInfo(
    info: UserInfo,
    request: UpdateExtendedUserInfoRequest
): RequestResult<ExtendedUserInfo> {
    // Only the request reaches the repository, and its result is returned unchanged.
    return repository.updateRemoteExtendedInfo(request)
}
