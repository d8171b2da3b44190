/*
 * Navigation route that builds a new SelectCountryFragment per request, keyed by the fragment's
 * TAG.
 */
package com.prilebex.skylex_app.features.select_country

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object SelectCountryScreen : Route() {

    override fun getFragment(): Fragment = SelectCountryFragment()

    override fun getScreenKey(): String = SelectCountryFragment.TAG
}
