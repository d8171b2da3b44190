package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.FullUserInfo
import com.prilebex.domain.user.UserInfo

internal class FullUserInfoCombiner : suspend (UserInfo, ExtendedUserInfo) -> RequestResult<FullUserInfo> {
	override suspend fun invoke(
		userInfo: UserInfo,
		extendedUserInfo: ExtendedUserInfo
	): RequestResult<FullUserInfo> {
		// Always succeeds because both inputs arrive as values; failures are handled earlier.
		return RequestResult.Success(
			FullUserInfo(
				userInfo = userInfo,
				extendedInfo = extendedUserInfo
			)
		)
	}
}
