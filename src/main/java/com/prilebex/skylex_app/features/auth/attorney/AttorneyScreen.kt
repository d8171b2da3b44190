/*
 * Navigation route that opens a new AttorneyFragment, keyed by that fragment's TAG.
 */
package com.prilebex.skylex_app.features.auth.attorney

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object AttorneyScreen : Route() {
    override fun getScreenKey(): String = AttorneyFragment.TAG

    override fun getFragment(): Fragment = AttorneyFragment()
}
