/*
 * Navigation route that opens CallFragment for the given CallMode under the fixed key
 * "CallFragment".
 */
package com.prilebex.skylex_app.features.call

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

class CallScreen(
    private val mode: CallMode,
) : Route() {
    override fun getFragment(): Fragment = CallFragment.getInstance(mode)
    override fun getScreenKey(): String = "CallFragment"
}
