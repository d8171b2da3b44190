/*
 * Sealed type that holds either a full contact or just a key, exposing one shared id.
 */
package com.prilebex.skylex_app.features.create_chat.data

import com.prilebex.domain.contacts.ContactInfo

sealed class ContactWrapper (val id: String) {
    data class ContactData(val data: ContactInfo) : ContactWrapper(data.userId)
    data class ContactKey(val key: String) : ContactWrapper(key)
}
