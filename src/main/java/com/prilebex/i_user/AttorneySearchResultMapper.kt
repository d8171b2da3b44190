package com.prilebex.i_user

import com.prilebex.domain.user.AttorneySearchResultInfo
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.domain.user.UserInfo

internal class AttorneySearchResultMapper(
	private val lawyers: List<UserInfo>,
	private val interactor: UserInteractor
) : suspend (List<UserAvatarInfo>) -> List<AttorneySearchResultInfo> {
	override suspend fun invoke(from: List<UserAvatarInfo>): List<AttorneySearchResultInfo> {
		val result: MutableList<AttorneySearchResultInfo> = mutableListOf()
		// Output keeps the order and count of lawyers; a duplicate userId in from uses its first
		// match.
		lawyers.forEach { foundLawyer ->
			val userAvatarInfo = from.firstOrNull { it.userId == foundLawyer.id }
			// lawyers without avatar info get an empty avatar
			val userAvatar = userAvatarInfo?.userAvatar ?: UserAvatar()
			// Flags the entry whose id matches the auth interactor's user id.
			val isPersonal = foundLawyer.id == interactor.authInteractor.userId

			result.add(
				AttorneySearchResultInfo(
					userInfo = foundLawyer,
					lawyerAvatar = userAvatar,
					isPersonal = isPersonal
				)
			)
		}
		return result
	}

}
