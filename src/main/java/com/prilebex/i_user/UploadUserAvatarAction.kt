package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.UserAvatar

import kotlin.Pair

class UploadUserAvatarAction(
    private val interactor: UserInteractor, private val userId: String, private val avatar: UserAvatar
) : suspend (Unit) -> RequestResult<Pair<String, String>> {
    /**
     * The Unit argument is ignored; userId and avatar path are fixed at construction.
     */
    override suspend fun invoke(unit: Unit): RequestResult<Pair<String, String>> {
        return interactor.uploadUserFile(userId, avatar.path)
    }
}
