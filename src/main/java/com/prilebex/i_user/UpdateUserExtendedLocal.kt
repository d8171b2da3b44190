package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedUserInfo

suspend fun UserInteractor.updateLocalExtendedSelfUserInfo(
    info: ExtendedUserInfo
): RequestResult<ExtendedUserInfo> {
    // The repository result, success or failure, is passed through as is.
    return repository.updateLocalExtendedSelfInfo(info)
}
