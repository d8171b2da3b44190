package com.prilebex.skylex_app.features.select_country.data

import android.content.Context
import com.prilebex.domain.Country
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.Locale

object CountryUtils {

    /**
     * Every region the phone number library knows, with its calling code, named in the device's
     * language and sorted by that name.
     */
    fun getAllCountries(context: Context): List<Country> {
        val phoneUtil = PhoneNumberUtil.createInstance(context)
        return phoneUtil.supportedRegions
            .map { iso ->
                Country(
                    iso = iso,
                    phoneCode = phoneUtil.getCountryCodeForRegion(iso).toString(),
                    name = Locale("", iso).displayCountry
                )
            }
            .sortedBy { it.name }
    }
}
