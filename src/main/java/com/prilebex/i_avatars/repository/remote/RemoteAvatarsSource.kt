/*
 * Contract for fetching avatar info from remote storage by id, separately for lawyers and for
 * users.
 */
package com.prilebex.i_avatars.repository.remote

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.UserAvatarInfo

internal interface RemoteAvatarsSource {
    suspend fun getLawyersAvatarsInfo(ids: List<String>): RequestResult<List<UserAvatarInfo>>
    suspend fun getUsersAvatarsInfo(ids: List<String>): RequestResult<List<UserAvatarInfo>>
}
