/*
 * Contract for contact data. It reads phone-book contacts, reads stored contacts and replaces
 * stored contacts, each wrapped in RequestResult.
 */
package com.prilebex.i_contacts.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.contacts.ContactInfo

interface ContactsRepository {

    suspend fun getLocalContacts(): RequestResult<List<ContactInfo>>

    suspend fun getDbContacts(): RequestResult<List<ContactInfo>>

    suspend fun updateContactsInDb(contacts: List<ContactInfo>): RequestResult<Unit>

}
