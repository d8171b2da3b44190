package com.prilebex.i_user

import com.prilebex.domain.user.UserInfo

class CreateExtendedInfoAction(private val interactor: UserInteractor, private val id: String) : suspend (UserInfo) -> Unit {
    /**
     * Ignores the received info and uses only the id fixed at construction.
     */
    override suspend fun invoke(info: UserInfo) {
        interactor.createExtendedInfoIfNeeded(id)
    }
}
