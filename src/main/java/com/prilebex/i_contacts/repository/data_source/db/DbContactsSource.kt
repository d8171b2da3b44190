/*
 * Contract for reading the stored contacts and saving a contact list; each call returns a
 * RequestResult.
 */
package com.prilebex.i_contacts.repository.data_source.db

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.contacts.ContactInfo

interface DbContactsSource {

    suspend fun getContacts(): RequestResult<List<ContactInfo>>

    suspend fun updateContacts(contacts: List<ContactInfo>): RequestResult<Unit>

}
