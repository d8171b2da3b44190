/*
 * Holds the last contact list behind a SoftReference, so the garbage collector may clear it under
 * memory pressure. getDbContacts then returns an Error carrying HasNotContactsInMemory, the same
 * as before any update.
 */
package com.prilebex.i_contacts.repository.data_source.memory

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.i_contacts.error.HasNotContactsInMemory
import java.lang.ref.SoftReference

class MemorySourceImpl : MemorySource {

    private var inMemoryContacts = SoftReference<List<ContactInfo>?>(null)

    override suspend fun getDbContacts(): RequestResult<List<ContactInfo>> {
        return try {
            val data = inMemoryContacts.get() ?: throw HasNotContactsInMemory
            RequestResult.Success(data)
        } catch (throwable: Exception) {
            RequestResult.Error(throwable)
        }
    }

    override suspend fun updateDbContacts(contacts: List<ContactInfo>) {
        // Stores the caller's list itself, not a copy.
        inMemoryContacts = SoftReference(contacts)
    }

}
