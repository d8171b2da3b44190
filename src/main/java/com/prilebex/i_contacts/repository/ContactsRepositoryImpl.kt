/*
 * Combines three contact sources: the phone book, a database, and a memory cache of database
 * contacts. Phone-book reads go straight to the local source. Database reads try memory first. If
 * memory fails with HasNotContactsInMemory, they load from the database and store that list in
 * memory. Writes go to the database, and the same list is then put into memory through mapResult.
 */
package com.prilebex.i_contacts.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.mapResult
import com.prilebex.base.utils.onErrorReturn
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.i_contacts.error.HasNotContactsInMemory
import com.prilebex.i_contacts.repository.data_source.db.DbContactsSource
import com.prilebex.i_contacts.repository.data_source.local.LocalContactsSource
import com.prilebex.i_contacts.repository.data_source.memory.MemorySource

internal class ContactsRepositoryImpl(
    private val localSource: LocalContactsSource,
    private val dbSource: DbContactsSource,
    private val memorySource: MemorySource
) : com.prilebex.i_contacts.repository.ContactsRepository {

    /**
     * Reads the phone book every time, with no caching.
     */
    override suspend fun getLocalContacts(): RequestResult<List<ContactInfo>> {
        return localSource.fetchContactsFromPhoneBook()
    }

    override suspend fun getDbContacts(): RequestResult<List<ContactInfo>> {
        // Falls back to the database only when the memory cache is empty
        return memorySource.getDbContacts().onErrorReturn { throwable ->
            if (throwable is HasNotContactsInMemory) {
                // The lambda stores the loaded list in memory and returns it unchanged, so a later
                // call can be served from memory. Any other memory error skips the database and is
                // returned as an Error.
                dbSource.getContacts().mapResult { contacts ->
                    memorySource.updateDbContacts(contacts)
                    contacts
                }
            } else RequestResult.Error(throwable)
        }
    }

    override suspend fun updateContactsInDb(contacts: List<ContactInfo>): RequestResult<Unit> {
        // Memory gets the same list that was sent to the database.
        return dbSource.updateContacts(contacts).mapResult {
            memorySource.updateDbContacts(contacts)
        }
    }

}
