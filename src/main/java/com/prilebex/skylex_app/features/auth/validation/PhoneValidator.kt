/*
 * Checks phone input with libphonenumber. validate rejects empty text, runs the text through
 * formatPhone, parses it against the country's upper-cased ISO region, and accepts only numbers
 * the library reports as valid. validatePhoneLength is a separate length check on the same
 * formatted text.
 */
package com.prilebex.skylex_app.features.auth.validation

import android.text.TextUtils
import com.prilebex.domain.Country
import com.prilebex.skylex_app.base.utils.ext.formatPhone
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber

private const val DEFAULT_MAX_NUMBER_LENGTH = 12

class PhoneValidator(private val phoneUtil: PhoneNumberUtil) {

    fun validate(phone: String, country: Country): Boolean {
        return !TextUtils.isEmpty(phone) && (isValidPhone(country, phone.formatPhone()))
    }

    fun validatePhoneLength(phone: String): Boolean {
        val input = phone.formatPhone()

        // The comparison is strict, so an 11-character formatted number passes and a 12-character
        // one fails.
        return input.length < DEFAULT_MAX_NUMBER_LENGTH
    }

    private fun isValidPhone(country: Country, phone: String): Boolean {
        val phoneNumber = getPhoneNumber(country, phone)

        return phoneNumber != null && phoneUtil.isValidNumber(phoneNumber)
    }

    private fun getPhoneNumber(country: Country, phone: String): Phonenumber.PhoneNumber? {
        return try {
            // A parse failure becomes null, which isValidPhone treats as invalid.
            phoneUtil.parse(phone, country.iso.toUpperCase())
        } catch (e: NumberParseException) {
            null
        }
    }
}
