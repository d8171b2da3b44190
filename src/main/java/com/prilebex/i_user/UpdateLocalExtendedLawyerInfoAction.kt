package com.prilebex.i_user

import com.prilebex.domain.user.ExtendedLawyerInfo

/**
 * Lawyer counterpart of the extended update: hands the info straight to the repository.
 */
class UpdateLocalExtendedLawyerInfoAction(
    private val interactor: UserInteractor
) : suspend (ExtendedLawyerInfo) -> Unit {
    override suspend fun invoke(info: ExtendedLawyerInfo) {
        interactor.repository.updateLocalExtendedSelfLawyerInfo(info)
    }
}
