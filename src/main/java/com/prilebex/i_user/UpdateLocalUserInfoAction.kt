package com.prilebex.i_user

import com.prilebex.domain.user.UserInfo

/**
 * Hands the basic info straight to the repository, with no checks or changes.
 */
class UpdateLocalUserInfoAction(private val interactor: UserInteractor) : suspend (UserInfo) -> Unit{
    override suspend fun invoke(info: UserInfo) {
        interactor.repository.updateLocalSelfInfo(info)
    }
}
