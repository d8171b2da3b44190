/*
 * Contract for reading contacts from the device phone book, wrapped in a RequestResult.
 */
package com.prilebex.i_contacts.repository.data_source.local

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.contacts.ContactInfo

interface LocalContactsSource {

    suspend fun fetchContactsFromPhoneBook(): RequestResult<List<ContactInfo>>

}
