/*
 * Declares the local read and save calls for the user's own basic, extended and lawyer profiles.
 * Each call suspends and reports its outcome as a RequestResult.
 */
package com.prilebex.i_user.repository.data_source.local

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.UserInfo

interface LocalUserSource {
    /**
     * With no profile stored, Success carries the empty profile the storage gives.
     */
    suspend fun getSelfProfile(): RequestResult<UserInfo>
    suspend fun getExtendedSelfProfile(): RequestResult<ExtendedUserInfo>
    suspend fun getExtendedSelfLawyerProfile(): RequestResult<ExtendedLawyerInfo>
    /**
     * A save's Success carries the profile that was saved, as the local implementation returns it.
     */
    suspend fun saveSelfProfile(userInfo: UserInfo): RequestResult<UserInfo>
    suspend fun saveExtendedSelfProfile(userInfo: ExtendedUserInfo): RequestResult<ExtendedUserInfo>
    suspend fun saveExtendedSelfLawyerProfile(userInfo: ExtendedLawyerInfo): RequestResult<ExtendedLawyerInfo>
}
