/*
 * Contract for a cache of the stored contact list: reads return a RequestResult, while updates
 * report nothing.
 */
package com.prilebex.i_contacts.repository.data_source.memory

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.contacts.ContactInfo

interface MemorySource {

    suspend fun getDbContacts(): RequestResult<List<ContactInfo>>

    suspend fun updateDbContacts(contacts: List<ContactInfo>)

}
