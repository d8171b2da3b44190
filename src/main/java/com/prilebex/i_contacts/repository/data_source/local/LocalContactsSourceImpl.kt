/*
 * Reads the phone-number rows of the device phone book through the ContentResolver and turns each
 * row into a ContactInfo with a digits-only number and an empty userId and avatar. Rows are read
 * in cursor order, then deduplicated by number, and empty numbers are dropped. Any exception
 * becomes RequestResult.Error.
 */
package com.prilebex.i_contacts.repository.data_source.local

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.contacts.ContactInfo
import java.io.IOException

internal class LocalContactsSourceImpl(
    private val context: Context,
) : LocalContactsSource {

    override suspend fun fetchContactsFromPhoneBook(): RequestResult<List<ContactInfo>> {
        try {
            val result = mutableListOf<ContactInfo>()
            val cursor: Cursor = createContactsCursor()
                ?: return RequestResult.Success(listOf())
            // use closes the cursor even if reading a row throws.
            cursor.use {
                while (cursor.moveToNext()) {
                    result.add(readContactInfo(cursor))
                }
            }
            return RequestResult.Success(
                result.distinctBy { it.phoneNumber }.filter {
                    it.phoneNumber != ""
                }
            )
        } catch (e: Exception) {
            return RequestResult.Error(e)
        }
    }

    private fun createContactsCursor(): Cursor? {
        return context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            null,
            null,
            null,
            null
        )
    }

    @Throws(IOException::class)
    private fun readContactInfo(cursor: Cursor): ContactInfo {
        // If the column lookup or read fails, or the value is null, the field becomes an empty
        // string instead of aborting the whole read.
        val name = try {
            cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)) ?: ""
        } catch (e: Exception) {
            ""
        }
        val phoneNumber = try {
            cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) ?: ""
        } catch (e: Exception) {
            ""
        }
        val numbersOnlyPhoneNumber = phoneNumber.filter { it.isDigit() }
        return ContactInfo(
            userId = "",
            name = name,
            phoneNumber = numbersOnlyPhoneNumber,
            avatar = ""
        )
    }

}
