/*
 * Routes avatar lookups to the repository. The two remote lookups answer an empty id list with an
 * empty Success and skip the repository call. loadUsersAvatars splits a mixed list by isLawyer,
 * queries both remote sets and concatenates the results. The local read is passed straight
 * through.
 */
package com.prilebex.i_avatars

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.valueOrDefault
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_avatars.repository.AvatarsRepository

class AvatarsInteractor(
    private val avatarsRepository: AvatarsRepository
) {

    suspend fun getRemoteLawyersAvatarsInfo(ids: List<String>): RequestResult<List<UserAvatarInfo>>{
        if (ids.isEmpty()) return RequestResult.Success(emptyList())
        return avatarsRepository.getRemoteLawyersAvatarsInfo(ids)
    }

    suspend fun getRemoteUsersAvatarsInfo(ids: List<String>): RequestResult<List<UserAvatarInfo>>{
        if (ids.isEmpty()) return RequestResult.Success(emptyList())
        return avatarsRepository.getRemoteUsersAvatarsInfo(ids)
    }

    /**
     * Calls the repository directly rather than the guarded methods above, so empty id lists still
     * reach it. Each side is reduced with valueOrDefault(emptyList()), and the method only ever
     * returns Success. For example, if the users call fails and the lawyers call yields 2 avatars,
     * the caller gets Success with those 2.
     */
    suspend fun loadUsersAvatars(usersInfo: List<UserInfo>): RequestResult<List<UserAvatarInfo>>{
        val userIds = usersInfo.filter { !it.isLawyer }.map { it.id }
        val lawyerIds = usersInfo.filter { it.isLawyer }.map { it.id }
        val usersAvatars = avatarsRepository.getRemoteUsersAvatarsInfo(userIds).valueOrDefault(emptyList())
        val lawyersAvatars = avatarsRepository.getRemoteLawyersAvatarsInfo(lawyerIds).valueOrDefault(emptyList())
        return RequestResult.Success(usersAvatars + lawyersAvatars)
    }

    suspend fun getLocalAllAvatarsInfo(): RequestResult<List<UserAvatarInfo>>{
        return avatarsRepository.getLocalAllAvatarsInfo()
    }
}
