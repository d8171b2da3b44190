/*
 * Contract for locally stored avatar info: read every saved entry or save a list, both wrapped in
 * RequestResult.
 */
package com.prilebex.i_avatars.repository.local

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.UserAvatarInfo

internal interface LocalAvatarsSource {

    suspend fun getLocalAllAvatarsInfo(): RequestResult<List<UserAvatarInfo>>

    suspend fun saveUsersAvatars(avatars: List<UserAvatarInfo>): RequestResult<Unit>
}
