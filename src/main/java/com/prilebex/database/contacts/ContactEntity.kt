/*
 * Maps a contact between the domain ContactInfo and a Room row in the contacts table, copying the
 * same four string fields in each direction.
 */
package com.prilebex.database.contacts

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.prilebex.domain.contacts.ContactInfo

/**
 * A userId is the primary key, so it appears at most once; inserting one that already exists goes
 * through the DAO's REPLACE strategy and overwrites that row.
 */
@Entity(tableName = "contacts")
data class ContactEntity(
    @PrimaryKey
    val userId: String,
    val name: String,
    val phoneNumber: String,
    val avatar: String,
) {

    companion object {
        fun fromContactInfo(
            info: ContactInfo,
        ): ContactEntity {
            return ContactEntity(
                userId = info.userId,
                name = info.name,
                phoneNumber = info.phoneNumber,
                avatar = info.avatar,
            )
        }
    }

    fun toContactInfo(): ContactInfo {
        return ContactInfo(
            userId = userId,
            name = name,
            phoneNumber = phoneNumber,
            avatar = avatar,
        )
    }

}
