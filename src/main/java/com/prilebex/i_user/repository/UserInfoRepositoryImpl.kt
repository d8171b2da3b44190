/*
 * Implements UserInfoRepository by direct delegation. Each local method forwards to
 * LocalUserSource and each remote method to RemoteUserSource, and the source's RequestResult comes
 * back unchanged. No method reads from one source and writes to the other. Keeping the local self
 * profile in step with the remote one is therefore left to callers, which have to invoke the
 * matching remote and local methods themselves.
 */
package com.prilebex.i_user.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_user.repository.data_source.local.LocalUserSource
import com.prilebex.i_user.repository.data_source.remote.RemoteUserSource
import com.prilebex.i_user.request.LoadUsersRequest
import com.prilebex.i_user.request.UpdateExtendedLawyerInfoRequest
import com.prilebex.i_user.request.UpdateExtendedUserInfoRequest

/**
 * Internal, so only code in this module can construct it with the two sources.
 */
internal class UserInfoRepositoryImpl(
    private val localSource: LocalUserSource,
    private val remoteSource: RemoteUserSource
) : UserInfoRepository {
    /**
     * A failed or empty local read is returned as is, with no fallback to the remote source.
     */
    override suspend fun loadLocalSelfInfo(): RequestResult<UserInfo> {
        return localSource.getSelfProfile()
    }

    override suspend fun loadLocalExtendedSelfInfo(): RequestResult<ExtendedUserInfo> {
        return localSource.getExtendedSelfProfile()
    }

    override suspend fun loadLocalExtendedSelfLawyerInfo(): RequestResult<ExtendedLawyerInfo> {
        return localSource.getExtendedSelfLawyerProfile()
    }

    override suspend fun remoteUserInfo(userId: String): RequestResult<UserInfo> {
        return remoteSource.loadUserInfo(userId)
    }

    override suspend fun remoteExtendedUserInfo(userId: String): RequestResult<ExtendedUserInfo> {
        return remoteSource.extendedUserInfo(userId)
    }

    override suspend fun remoteExtendedLawyerInfo(userId: String): RequestResult<ExtendedLawyerInfo> {
        return remoteSource.extendedLawyerInfo(userId)
    }

    override suspend fun loadRemoteUsers(request: LoadUsersRequest): RequestResult<List<UserInfo>> {
        return remoteSource.loadUsers(request)
    }

    /**
     * The id list is passed through untouched, so whatever an empty list yields depends on
     * RemoteUserSource.
     */
    override suspend fun loadRemoteUsersByIds(ids: List<String>): RequestResult<List<UserInfo>> {
        return remoteSource.loadUsersInfoByIds(ids)
    }

    /**
     * Returns what the remote source produced rather than the argument, so callers should use the
     * returned UserInfo.
     */
    override suspend fun updateRemoteInfo(userInfo: UserInfo): RequestResult<UserInfo> {
        return remoteSource.saveUserInfo(userInfo)
    }

    override suspend fun updateRemoteExtendedInfo(request: UpdateExtendedUserInfoRequest): RequestResult<ExtendedUserInfo> {
        return remoteSource.saveExtendedUserInfo(request)
    }

    override suspend fun updateRemoteExtendedLawyerInfo(request: UpdateExtendedLawyerInfoRequest): RequestResult<ExtendedLawyerInfo> {
        return remoteSource.saveExtendedLawyerInfo(request)
    }

    /**
     * Writes only the local copy; the remote profile is left untouched.
     */
    override suspend fun updateLocalSelfInfo(userInfo: UserInfo): RequestResult<UserInfo> {
        return localSource.saveSelfProfile(userInfo)
    }

    override suspend fun updateLocalExtendedSelfInfo(userInfo: ExtendedUserInfo): RequestResult<ExtendedUserInfo> {
        return localSource.saveExtendedSelfProfile(userInfo)
    }

    override suspend fun updateLocalExtendedSelfLawyerInfo(userInfo: ExtendedLawyerInfo): RequestResult<ExtendedLawyerInfo> {
        return localSource.saveExtendedSelfLawyerProfile(userInfo)
    }
}
