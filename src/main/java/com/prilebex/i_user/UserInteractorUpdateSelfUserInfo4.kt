package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.UserInfo

internal class UserInteractorUpdateSelfUserInfo4(
    private val fcmToken: String,
    private val interactor: UserInteractor
) {
    suspend operator fun invoke(
        info: UserInfo
    ): RequestResult<UserInfo> {
        // Only fcmToken changes. Every other field keeps the value passed in.
        val newInfo = info.copy(
            fcmToken = fcmToken
        )

        // Remote is saved before local. The local result is returned.
        interactor.repository.updateRemoteInfo(newInfo)

        return interactor.repository.updateLocalSelfInfo(newInfo)
    }
}
