package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.UserInfo

internal class UserInteractorUpdateSelfUserInfo2(
    private val interactor: UserInteractor,
    private val name: String,
    private val secondName: String,
    private val isLawyer: Boolean
) {
    suspend operator fun invoke(
        info: UserInfo
    ): RequestResult<UserInfo> {
        // The token is read first so both saves carry the current FCM token.
        val token = interactor.getUserFcmToken()

        val newInfo = info.copy(
            name = name,
            secondName = secondName,
            isLawyer = isLawyer,
            fcmToken = token
        )

        // Remote is saved before local. Only the local save's result is returned.
        interactor.repository.updateRemoteInfo(newInfo)

        return interactor.repository.updateLocalSelfInfo(newInfo)
    }
}
