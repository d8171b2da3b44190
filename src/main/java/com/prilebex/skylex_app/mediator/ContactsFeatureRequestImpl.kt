/*
 * Answers the contacts feature's requests from outside that feature. It delegates user, avatar and
 * authorization queries to their interactors, and permission checks to PermissionsHelper using the
 * stored Context.
 */
package com.prilebex.skylex_app.mediator

import android.content.Context
import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_avatars.AvatarsInteractor
import com.prilebex.i_contacts.ContactsFeatureRequest
import com.prilebex.i_user.UserInteractor
import com.prilebex.i_user.request.LoadUsersRequest
import com.prilebex.skylex_app.features.select_file.utils.PermissionsHelper

/**
 * Реализация запроса к другой фиче.
 */
class ContactsFeatureRequestImpl(
    private val context: Context,
    private val userInteractor: UserInteractor,
    private val avatarsInteractor: AvatarsInteractor,
    private val authInteractor: AuthInteractor,
) : ContactsFeatureRequest {

    override fun getCurrentUserId(): String = userInteractor.userInfo.id

    override fun isAuthorized(): Boolean = authInteractor.isAuthorized()

    /**
     * This is a getter rather than a stored value, so the permission check runs again on every
     * read and reflects permissions granted after construction.
     */
    override val hasContactsPermissions: Boolean
        get() = PermissionsHelper.hasContactsPermissions(context)

    /**
     * The caller's predicate is wrapped in a LoadUsersRequest, which the user interactor receives
     * for the remote load.
     */
    override suspend fun getAllRemoteUsers(
        filter: (UserInfo) -> Boolean
    ): RequestResult<List<UserInfo>> = userInteractor.getAllRemoteUsers(LoadUsersRequest(filter))

    /**
     * Lawyers and regular users go through separate avatar lookups in the avatars interactor.
     */
    override suspend fun getRemoteLawyersAvatarsInfo(ids: List<String>): RequestResult<List<UserAvatarInfo>> =
        avatarsInteractor.getRemoteLawyersAvatarsInfo(ids)

    override suspend fun getRemoteUsersAvatarsInfo(ids: List<String>): RequestResult<List<UserAvatarInfo>> =
        avatarsInteractor.getRemoteUsersAvatarsInfo(ids)

}
