/*
 * Implements the repository over a remote source and a local source. Each remote fetch hands a
 * successful list to the local source through doOnSuccess and returns the value doOnSuccess
 * produces. The local read delegates unchanged.
 */
package com.prilebex.i_avatars.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.doOnSuccess
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.i_avatars.repository.local.LocalAvatarsSource
import com.prilebex.i_avatars.repository.remote.RemoteAvatarsSource

internal class AvatarsRepositoryImpl(
    private val localSource: LocalAvatarsSource,
    private val remoteSource: RemoteAvatarsSource
) : AvatarsRepository {

    override suspend fun getRemoteLawyersAvatarsInfo(ids: List<String>): RequestResult<List<UserAvatarInfo>> {
        val result = remoteSource.getLawyersAvatarsInfo(ids)
        // Lawyer avatars are saved through the same saveUsersAvatars call as regular users'
        // avatars, so both kinds go to one local store.
        return result.doOnSuccess {
            localSource.saveUsersAvatars(it)
        }
    }

    override suspend fun getRemoteUsersAvatarsInfo(ids: List<String>): RequestResult<List<UserAvatarInfo>> {
        val result = remoteSource.getUsersAvatarsInfo(ids)
        // Same pattern as the lawyer fetch: the local copy is written only on the success path.
        return result.doOnSuccess {
            localSource.saveUsersAvatars(it)
        }

    }

    override suspend fun getLocalAllAvatarsInfo(): RequestResult<List<UserAvatarInfo>> {
        return localSource.getLocalAllAvatarsInfo()
    }

}
