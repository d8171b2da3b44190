package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.user.AttorneySearchResultInfo
import com.prilebex.domain.user.UserInfo

internal class LawyerAvatarSearch(private val interactor: UserInteractor) :
	suspend (List<UserInfo>) -> RequestResult<List<AttorneySearchResultInfo>> {
	override suspend fun invoke(lawyers: List<UserInfo>): RequestResult<List<AttorneySearchResultInfo>> {
		val lawyerIds = lawyers.map { it.id }
		// Only ids go to the remote call; the mapper rejoins avatars to the full lawyer records in
		// input order.
		return interactor.featureRequest.getRemoteLawyersAvatarsInfo(lawyerIds = lawyerIds)
			.mapResult(AttorneySearchResultMapper(lawyers, interactor))
	}
}
