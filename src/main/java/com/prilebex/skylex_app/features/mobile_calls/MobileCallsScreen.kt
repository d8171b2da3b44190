/*
 * Navigation route for the dial-pad screen; each getFragment call builds a new fragment.
 */
package com.prilebex.skylex_app.features.mobile_calls

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object MobileCallsScreen : Route() {

    override fun getScreenKey() = MobileCallsFragment.TAG

    override fun getFragment(): Fragment = MobileCallsFragment()
}
