/*
 * Declares what the chat rooms feature needs from the rest of the app: the current user's id and
 * info, local support ids, and suspending loads of contacts, avatars and user info, each wrapped
 * in RequestResult.
 */
package com.prilebex.i_chat_rooms

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.domain.user.UserInfo

interface ChatRoomsFeatureRequest {
    fun getUserId(): String
    fun getLocalSupportIds(): List<String>
    fun getUserInfo(): UserInfo

    suspend fun getDbContacts(): RequestResult<List<ContactInfo>>

    suspend fun loadUsersAvatars(ids: List<String>): RequestResult<List<UserAvatarInfo>>

    suspend fun loadUsersInfo(ids: List<String>): RequestResult<List<UserInfo>>

    suspend fun getLocalAllAvatarsInfo(): RequestResult<List<UserAvatarInfo>>
}
