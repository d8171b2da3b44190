package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.FullUserInfo
import com.prilebex.domain.user.UserInfo

/**
 * Never returns a failure; it only wraps both parts into one FullUserInfo.
 */
class FullUserInfoCombiner : suspend (UserInfo, ExtendedUserInfo) -> RequestResult<FullUserInfo> {
    override suspend fun invoke(
        info: UserInfo, extendedInfo: ExtendedUserInfo
    ): RequestResult<FullUserInfo> {
        return RequestResult.Success(FullUserInfo(info, extendedInfo))
    }
}
