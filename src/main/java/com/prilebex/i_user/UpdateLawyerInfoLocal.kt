package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.UserInfo

/**
 * Uses the same repository call as updateLocalUserSelfInfo.
 */
suspend fun UserInteractor.updateLocalLawyerSelfInfo(info: UserInfo): RequestResult<UserInfo> {
    return repository.updateLocalSelfInfo(info)
}
