/*
 * Defines the contract for fetching avatars remotely by lists of ids, with lawyers and regular
 * users split apart, and for reading all avatars held locally.
 */
package com.prilebex.i_avatars.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.UserAvatarInfo

interface AvatarsRepository {

    suspend fun getRemoteLawyersAvatarsInfo(ids: List<String>): RequestResult<List<UserAvatarInfo>>
    suspend fun getRemoteUsersAvatarsInfo(ids: List<String>): RequestResult<List<UserAvatarInfo>>
    suspend fun getLocalAllAvatarsInfo(): RequestResult<List<UserAvatarInfo>>
}
