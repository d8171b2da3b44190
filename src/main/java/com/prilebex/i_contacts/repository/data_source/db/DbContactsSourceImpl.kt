/*
 * Adapts ContactsDao to DbContactsSource. Reads map each entity through toContactInfo, and writes
 * map each ContactInfo through ContactEntity.fromContactInfo. Any Exception from the DAO or from
 * the mapping is returned as RequestResult.Error rather than thrown.
 */
package com.prilebex.i_contacts.repository.data_source.db

import com.prilebex.base.utils.RequestResult
import com.prilebex.database.contacts.ContactEntity
import com.prilebex.database.contacts.ContactsDao
import com.prilebex.domain.contacts.ContactInfo

internal class DbContactsSourceImpl(
    private val contactsDao: ContactsDao,
) : DbContactsSource {

    override suspend fun getContacts(): RequestResult<List<ContactInfo>> {
        return try {
            val contactInfo = contactsDao.getAllContacts()
                .map { it.toContactInfo() }
            RequestResult.Success(contactInfo)
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    override suspend fun updateContacts(contacts: List<ContactInfo>): RequestResult<Unit> {
        return try {
            val contactEntities = contacts.map { ContactEntity.fromContactInfo(it) }
            // This code deletes no rows first, so what happens to stored contacts missing from the
            // list depends on insertContactsSafe.
            contactsDao.insertContactsSafe(contactEntities)
            RequestResult.Success(Unit)
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }


}
