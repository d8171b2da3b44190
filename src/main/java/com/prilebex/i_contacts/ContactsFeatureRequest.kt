/*
 * Declares what the contacts feature needs from the rest of the app: the current user id,
 * permission and authorization checks, and remote user and avatar lookups wrapped in
 * RequestResult.
 */
package com.prilebex.i_contacts

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.domain.user.UserInfo

interface ContactsFeatureRequest {

    fun getCurrentUserId(): String

    val hasContactsPermissions: Boolean

    suspend fun getAllRemoteUsers(
        filter: (UserInfo) -> Boolean
    ): RequestResult<List<UserInfo>>

    suspend fun getRemoteLawyersAvatarsInfo(
        ids: List<String>
    ): RequestResult<List<UserAvatarInfo>>

    suspend fun getRemoteUsersAvatarsInfo(
        ids: List<String>
    ): RequestResult<List<UserAvatarInfo>>

    fun isAuthorized(): Boolean

}
