package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.firebase.error.FirestoreDocumentNotFoundException

internal class ExtendedUserInfoErrorMapper : suspend (Throwable) -> RequestResult<ExtendedUserInfo> {
	override suspend fun invoke(from: Throwable): RequestResult<ExtendedUserInfo> {
		// A missing document succeeds with default info; every other throwable stays an error.
		return if (from is FirestoreDocumentNotFoundException) {
			RequestResult.Success(
				ExtendedUserInfo()
			)
		} else {
			RequestResult.Error(from)
		}
	}
}
