/*
 * Answers the chat rooms feature's requests by delegating to the user, support, avatar and
 * contacts interactors, and holds no state of its own. Only loadUsersAvatars combines two of them:
 * it loads remote users first and then their avatars.
 */
package com.prilebex.skylex_app.mediator

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.map
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_avatars.AvatarsInteractor
import com.prilebex.i_chat_rooms.ChatRoomsFeatureRequest
import com.prilebex.i_contacts.ContactsInteractor
import com.prilebex.i_support.SupportInteractor
import com.prilebex.i_user.UserInteractor

/**
 * Реализация запросов фичи ChatRooms.
 */
class ChatRoomsFeatureRequestImpl(
        private val userInteractor: UserInteractor,
        private val supportInteractor: SupportInteractor,
        private val avatarsInteractor: AvatarsInteractor,
        private val contactsInteractor: ContactsInteractor
) : ChatRoomsFeatureRequest {

    /**
     * Reads the id from the same userInfo object that getUserInfo returns.
     */
    override fun getUserId(): String {
        return userInteractor.userInfo.id
    }

    override fun getUserInfo(): UserInfo {
        return userInteractor.userInfo
    }

    override suspend fun loadUsersInfo(ids: List<String>): RequestResult<List<UserInfo>> {
        return userInteractor.loadRemoteUsersByIds(ids)
    }

    override suspend fun loadUsersAvatars(ids: List<String>): RequestResult<List<UserAvatarInfo>> {
        // The ids are first resolved to remote user records. RequestResult.map then passes that
        // list to the avatars interactor, so avatars are looked up from full UserInfo objects
        // rather than bare ids.
        return userInteractor.loadRemoteUsersByIds(ids).map { users ->
            avatarsInteractor.loadUsersAvatars(users)
        }
    }

    override suspend fun getLocalAllAvatarsInfo(): RequestResult<List<UserAvatarInfo>> {
        return avatarsInteractor.getLocalAllAvatarsInfo()
    }

    override fun getLocalSupportIds(): List<String> {
        return supportInteractor.localSupportsIds
    }

    override suspend fun getDbContacts(): RequestResult<List<ContactInfo>> =
            contactsInteractor.getDbContacts()
}
