/*
 * Implements the local avatar store over AvatarsDao, converting between AvatarEntity and
 * UserAvatarInfo in both directions and returning any Exception as RequestResult.Error rather than
 * throwing it.
 */
package com.prilebex.i_avatars.repository.local

import com.prilebex.base.utils.RequestResult
import com.prilebex.database.avatars.AvatarEntity
import com.prilebex.database.avatars.AvatarsDao
import com.prilebex.domain.user.UserAvatarInfo

internal class LocalAvatarsSourceImpl(
    private val usersAvatarsDao: AvatarsDao,
) : LocalAvatarsSource {

    override suspend fun getLocalAllAvatarsInfo(): RequestResult<List<UserAvatarInfo>> {
        return try {
            // Each stored entity becomes a domain object, so an empty table gives Success with an
            // empty list.
            val result = usersAvatarsDao.getAllAvatars().map { it.toUserAvatarInfo() }
            RequestResult.Success(result)
        } catch (exception: Exception) {
            RequestResult.Error(exception)
        }
    }

    override suspend fun saveUsersAvatars(
        avatars: List<UserAvatarInfo>,
    ): RequestResult<Unit> {
        return try {
            // The list is converted before the insert, so an exception thrown during conversion
            // also ends up as RequestResult.Error.
            usersAvatarsDao.insertAvatars(
                usersAvatars = avatars.map { AvatarEntity.fromUserAvatarInfo(it) }
            )
            RequestResult.Success(Unit)
        } catch (exception: Exception) {
            RequestResult.Error(exception)
        }
    }
}
