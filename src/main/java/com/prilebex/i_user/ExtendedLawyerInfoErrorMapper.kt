package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.firebase.error.FirestoreDocumentNotFoundException

/**
 * Turns a fetch failure into a result for extended lawyer info.
 */
internal class ExtendedLawyerInfoErrorMapper :
	suspend (Throwable) -> RequestResult<ExtendedLawyerInfo> {
	override suspend fun invoke(from: Throwable): RequestResult<ExtendedLawyerInfo> {
		return if (from is FirestoreDocumentNotFoundException) {
			// a missing document yields empty lawyer info instead of an error
			RequestResult.Success(ExtendedLawyerInfo())
		} else {
			// Every other throwable stays an error and reaches the caller unchanged.
			RequestResult.Error(from)
		}
	}
}
