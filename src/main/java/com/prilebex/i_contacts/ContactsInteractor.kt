/*
 * Builds the contact list by reading the phone book and keeping only contacts whose phone number
 * equals a remote user's mobile digits, with the current user left out. Each kept contact gets
 * that user's id and avatar path, and the result is stored in the local database.
 * fetchContactsFromPhoneBook drives the work: it emits the cached database rows, syncs through
 * getLocalContacts, filterUsers, loadContactsAvatars and matchAvatarsAndContacts, then emits the
 * database rows again.
 */
package com.prilebex.i_contacts

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.doOnSuccess
import com.prilebex.base.utils.mapRequestResults
import com.prilebex.base.utils.mapResult
import com.prilebex.base.utils.valueOrDefault
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_contacts.repository.ContactsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ContactsInteractor(
    private val contactsRepository: ContactsRepository,
    private val featureRequest: ContactsFeatureRequest
) {

    /**
     * Cached rows are emitted first so the caller has data before the sync ends. On sync success a
     * fresh database read is emitted, not the sync result. On a sync error the error follows the
     * cached value, and any other result kind emits nothing more.
     */
    suspend fun fetchContactsFromPhoneBook(): Flow<RequestResult<List<ContactInfo>>> {
        return flow {
            val dbContactsResult = contactsRepository.getDbContacts()
            emit(dbContactsResult)
            val syncContactsResult = syncLocalContacts()
            if (syncContactsResult is RequestResult.Success) {
                val updatedDbContactsResult = contactsRepository.getDbContacts()
                emit(updatedDbContactsResult)
            } else if (syncContactsResult is RequestResult.Error) {
                emit(syncContactsResult)
            }
        }
    }

    suspend fun getDbContacts(): RequestResult<List<ContactInfo>> {
        return contactsRepository.getDbContacts()
    }

    suspend fun syncLocalContacts(): RequestResult<List<ContactInfo>> {
        val result = getLocalContacts()
        // The database is written only when matching succeeded; the matched list is returned
        // either way.
        return result.doOnSuccess {
            contactsRepository.updateContactsInDb(it)
        }
    }

    /**
     * This method fetches local contacts from the phone book.
     * Then it compares them with remote users and matches them.
     * Returns [RequestResult] with [List] of [ContactInfo]
     */
    private suspend fun getLocalContacts(): RequestResult<List<ContactInfo>> {
        // Remote users are fetched before the phone book is read, and the transform below receives
        // both lists.
        val remoteUsersResult = getAllRemoteUsersExceptYourself()
        val rawContacts = contactsRepository.getLocalContacts()
        return remoteUsersResult.mapRequestResults(rawContacts) { users, contacts ->
            val remoteUserSequence = filterUsers(
                remoteUsers = users.asSequence(),
                contacts = contacts.asSequence()
            )
            // A failed avatar load does not fail the sync: valueOrDefault gives an empty list, so
            // every matched contact gets an empty avatar path.
            val avatars = remoteUserSequence.loadContactsAvatars().valueOrDefault(emptyList())
            RequestResult.Success(
                matchAvatarsAndContacts(
                    matchedWithContactsUsers = remoteUserSequence,
                    contacts = contacts.asSequence(),
                    avatars = avatars.asSequence()
                )
            )
        }
    }

    private suspend fun getAllRemoteUsersExceptYourself(): RequestResult<List<UserInfo>> {
        // The predicate admits every user; the current user is removed afterwards, and
        // getCurrentUserId is called once per user.
        val result = featureRequest.getAllRemoteUsers { true }
        return result.mapResult {
            it.filter { user -> user.id != featureRequest.getCurrentUserId() }
        }
    }

    private fun filterUsers(
        remoteUsers: Sequence<UserInfo>,
        contacts: Sequence<ContactInfo>
    ): Sequence<UserInfo> {
        // Numbers must match as exact strings. The contact sequence is rescanned for each remote
        // user.
        return remoteUsers.filter { remoteUser ->
            contacts.any { contact -> (contact.phoneNumber == remoteUser.mobilePhoneDigits) }
        }
    }

    /**
     * This lazy sequence re-runs filterUsers here and again in matchAvatarsAndContacts. Both
     * avatar requests are made even when an id list is empty, and lawyer avatars come before
     * client avatars.
     */
    private suspend fun Sequence<UserInfo>.loadContactsAvatars(): RequestResult<List<UserAvatarInfo>> {
        val lawyersIds = arrayListOf<String>()
        val clientsIds = arrayListOf<String>()
        this.forEach {
            if (it.isLawyer) {
                lawyersIds.add(it.id)
            } else {
                clientsIds.add(it.id)
            }
        }

        val remoteLawyersResult: RequestResult<List<UserAvatarInfo>> =
            featureRequest.getRemoteLawyersAvatarsInfo(lawyersIds)
        val remoteUsersResult: RequestResult<List<UserAvatarInfo>> =
            featureRequest.getRemoteUsersAvatarsInfo(clientsIds)

        return remoteLawyersResult.mapRequestResults(remoteUsersResult) { lawyers, users ->
            RequestResult.Success(lawyers + users)
        }
    }

    private fun matchAvatarsAndContacts(
        matchedWithContactsUsers: Sequence<UserInfo>,
        contacts: Sequence<ContactInfo>,
        avatars: Sequence<UserAvatarInfo>
    ): List<ContactInfo> {
        // Each user takes the first contact with the same number. For example, two users sharing
        // number 555 produce two copies of one contact, each with its own userId.
        return matchedWithContactsUsers.mapNotNull {
            val contact =
                contacts.firstOrNull { contact -> contact.phoneNumber == it.mobilePhoneDigits }
            contact?.let { platContact ->
                platContact.copy(
                    userId = it.id,
                    avatar = avatars.find { avatar -> avatar.userId == it.id }
                        ?.userAvatar
                        ?.path
                        ?: ""
                )
            }
        }.toList()
    }
}
