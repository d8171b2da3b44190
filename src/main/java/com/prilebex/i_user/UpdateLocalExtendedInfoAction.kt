package com.prilebex.i_user

import com.prilebex.domain.user.ExtendedUserInfo

/**
 * Delegates straight to the repository, with no checks or changes to the info.
 */
class UpdateLocalExtendedInfoAction(
    private val interactor: UserInteractor
) : suspend (ExtendedUserInfo) -> Unit {
    override suspend fun invoke(info: ExtendedUserInfo) {
        interactor.repository.updateLocalExtendedSelfInfo(info)
    }
}
