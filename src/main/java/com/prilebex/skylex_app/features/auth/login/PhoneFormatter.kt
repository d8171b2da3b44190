/*
 * Sets a phone EditText hint to the country's example mobile number without its country prefix;
 * nothing changes when libphonenumber has no example.
 */
package com.prilebex.skylex_app.features.auth.login

import android.widget.EditText

import com.prilebex.domain.Country

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

class PhoneFormatter(private val phoneUtil: PhoneNumberUtil) {
    fun setPhoneNumberHint(etPhone: EditText, country: Country) {
        val example = phoneUtil.getExampleNumberForType(
            country.iso.toUpperCase(),
            PhoneNumberUtil.PhoneNumberType.MOBILE
        )
        example?.let { phone ->
            val example = phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164)
            if (example.length > country.phoneCode.length) {
                // E164 is '+', code, then national digits, so skipping phoneCode.length + 1
                // characters leaves the national part when phoneCode has digits only.
                val hint = example.substring(country.phoneCode.length + 1, example.length)
                etPhone.hint = hint
            }
        }
    }
}
