package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.UserInfo

suspend fun UserInteractor.updateRemoteUserInfo(
    info: UserInfo,
    firstName: String,
    lastName: String,
    mobilePhone: String
): RequestResult<UserInfo> {
    // This is the same edit as updateRemoteLawyerInfo, and other fields keep info's values.
    val newUserInfo = info.copy(
        firstName = firstName,
        lastName = lastName,
        mobilePhone = mobilePhone
    )
    return repository.updateRemoteInfo(newUserInfo)
}
