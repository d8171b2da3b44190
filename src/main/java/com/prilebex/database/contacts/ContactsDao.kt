/*
 * Reads, bulk-inserts and wipes rows of the Room contacts table; insertContactsSafe runs the wipe
 * and then the insert as one transaction, replacing the whole table.
 */
package com.prilebex.database.contacts

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class ContactsDao {

    @Query("SELECT * FROM contacts")
    abstract fun getAllContacts(): List<ContactEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertContacts(contacts: List<ContactEntity>)

    @Query("DELETE FROM contacts")
    abstract suspend fun deleteContacts()

    /**
     * If the insert fails, the delete is rolled back and the old rows remain; an empty list simply
     * leaves the table empty.
     */
    @Transaction
    open suspend fun insertContactsSafe(contacts: List<ContactEntity>) {
        deleteContacts()

        insertContacts(contacts)
    }

}
