package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.UserInfo

/**
 * Uses the same repository call as updateLocalLawyerSelfInfo.
 */
suspend fun UserInteractor.updateLocalUserSelfInfo(info: UserInfo): RequestResult<UserInfo> {
    return repository.updateLocalSelfInfo(info)
}
