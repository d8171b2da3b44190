package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.FullLawyerInfo
import com.prilebex.domain.user.UserInfo

/**
 * Never returns a failure; it only wraps both parts into one FullLawyerInfo.
 */
class FullLawyerInfoCombiner : suspend (UserInfo, ExtendedLawyerInfo) -> RequestResult<FullLawyerInfo> {
    override suspend fun invoke(
        info: UserInfo, extendedInfo: ExtendedLawyerInfo
    ): RequestResult<FullLawyerInfo> {
        return RequestResult.Success(FullLawyerInfo(info, extendedInfo))
    }
}
