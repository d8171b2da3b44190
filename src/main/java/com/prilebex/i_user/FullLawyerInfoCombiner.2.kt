package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.FullLawyerInfo
import com.prilebex.domain.user.UserInfo

internal class FullLawyerInfoCombiner :
	suspend (UserInfo, ExtendedLawyerInfo) -> RequestResult<FullLawyerInfo> {
	override suspend fun invoke(
		userInfo: UserInfo,
		extendedLawyerInfo: ExtendedLawyerInfo
	): RequestResult<FullLawyerInfo> {
		// Always succeeds: both inputs are plain values, so any failure must surface before this
		// runs.
		return RequestResult.Success(
			FullLawyerInfo(
				userInfo = userInfo,
				extendedInfo = extendedLawyerInfo
			)
		)
	}
}
