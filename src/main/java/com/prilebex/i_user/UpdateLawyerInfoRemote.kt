package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.UserInfo

suspend fun UserInteractor.updateRemoteLawyerInfo(
    info: UserInfo,
    firstName: String,
    lastName: String,
    mobilePhone: String
): RequestResult<UserInfo> {
    // The copy keeps every other field of info as given, and info itself stays unchanged.
    val newUserInfo = info.copy(
        firstName = firstName,
        lastName = lastName,
        mobilePhone = mobilePhone
    )
    return repository.updateRemoteInfo(newUserInfo)
}
