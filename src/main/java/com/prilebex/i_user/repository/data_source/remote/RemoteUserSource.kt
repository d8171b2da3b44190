/*
 * Declares the remote user calls: loading one user by id, several by ids or a filtered set, and
 * reading or saving the extended and lawyer profiles. Basic profiles are saved as a whole
 * UserInfo, while extended saves take update requests.
 */
package com.prilebex.i_user.repository.data_source.remote

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_user.request.LoadUsersRequest
import com.prilebex.i_user.request.UpdateExtendedLawyerInfoRequest
import com.prilebex.i_user.request.UpdateExtendedUserInfoRequest

interface RemoteUserSource {
    suspend fun loadUserInfo(userId: String): RequestResult<UserInfo>
    suspend fun loadUsersInfoByIds(ids: List<String>): RequestResult<List<UserInfo>>
    suspend fun saveUserInfo(userInfo: UserInfo): RequestResult<UserInfo>


    suspend fun extendedUserInfo(userId: String): RequestResult<ExtendedUserInfo>
    suspend fun extendedLawyerInfo(userId: String): RequestResult<ExtendedLawyerInfo>
    /**
     * The argument is an update request rather than a full model, yet Success still carries a full
     * extended profile.
     */
    suspend fun saveExtendedUserInfo(request: UpdateExtendedUserInfoRequest): RequestResult<ExtendedUserInfo>
    suspend fun saveExtendedLawyerInfo(request: UpdateExtendedLawyerInfoRequest): RequestResult<ExtendedLawyerInfo>

    /**
     * Only the users the request's filter accepts.
     */
    suspend fun loadUsers(request: LoadUsersRequest): RequestResult<List<UserInfo>>
}
