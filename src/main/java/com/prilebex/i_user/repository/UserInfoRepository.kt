/*
 * Declares how user profiles are read and written at three levels of detail (basic, extended and
 * extended lawyer). Local methods take no user id and work only on the own "self" profile, while
 * remote methods address any user by id. Load methods return a profile, and update methods return
 * the resulting profile of the same type. Nothing here ties the two stores together, so a caller
 * decides when to read or write each one.
 */
package com.prilebex.i_user.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_user.request.LoadUsersRequest
import com.prilebex.i_user.request.UpdateExtendedLawyerInfoRequest
import com.prilebex.i_user.request.UpdateExtendedUserInfoRequest

interface UserInfoRepository {
    suspend fun loadLocalSelfInfo(): RequestResult<UserInfo>

    suspend fun loadLocalExtendedSelfInfo(): RequestResult<ExtendedUserInfo>

    suspend fun loadLocalExtendedSelfLawyerInfo(): RequestResult<ExtendedLawyerInfo>

    suspend fun remoteUserInfo(userId: String): RequestResult<UserInfo>

    suspend fun remoteExtendedUserInfo(userId: String): RequestResult<ExtendedUserInfo>

    suspend fun remoteExtendedLawyerInfo(userId: String): RequestResult<ExtendedLawyerInfo>

    /**
     * Filtered loading goes through LoadUsersRequest, while fetching specific users by id goes
     * through loadRemoteUsersByIds.
     */
    suspend fun loadRemoteUsers(request: LoadUsersRequest): RequestResult<List<UserInfo>>

    suspend fun loadRemoteUsersByIds(ids: List<String>): RequestResult<List<UserInfo>>

    /**
     * Basic info is sent as a whole UserInfo, but the extended variants take dedicated request
     * types and return the full extended record.
     */
    suspend fun updateRemoteInfo(userInfo: UserInfo): RequestResult<UserInfo>

    suspend fun updateRemoteExtendedInfo(request: UpdateExtendedUserInfoRequest): RequestResult<ExtendedUserInfo>

    suspend fun updateRemoteExtendedLawyerInfo(request: UpdateExtendedLawyerInfoRequest): RequestResult<ExtendedLawyerInfo>

    /**
     * Saving locally is separate from the remote updates above, so a remote change does not reach
     * the local copy unless this is also called.
     */
    suspend fun updateLocalSelfInfo(userInfo: UserInfo): RequestResult<UserInfo>

    suspend fun updateLocalExtendedSelfInfo(userInfo: ExtendedUserInfo): RequestResult<ExtendedUserInfo>

    suspend fun updateLocalExtendedSelfLawyerInfo(
        userInfo: ExtendedLawyerInfo
    ): RequestResult<ExtendedLawyerInfo>
}
