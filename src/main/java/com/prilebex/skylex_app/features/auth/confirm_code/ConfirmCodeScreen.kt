/*
 * Navigation route to the code-confirmation screen. It carries the phone and country and builds a
 * ConfirmCodeFragment from them under a fixed key.
 */
package com.prilebex.skylex_app.features.auth.confirm_code

import androidx.fragment.app.Fragment

import com.prilebex.domain.Country
import com.prilebex.navigation.Route

class ConfirmCodeScreen(
    private val phone: String,
    private val country: Country,
): Route() {
    override fun getScreenKey(): String = "ConfirmCodeFragment"

    override fun getFragment(): Fragment = ConfirmCodeFragment.newInstance(phone, country)
}
