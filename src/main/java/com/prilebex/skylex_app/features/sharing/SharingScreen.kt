/*
 * Navigation route that builds a SharingFragment for its SharingType and uses SharingFragment.TAG
 * as the screen key.
 */
package com.prilebex.skylex_app.features.sharing

import androidx.fragment.app.Fragment
import com.prilebex.domain.sharing.SharingType
import com.prilebex.navigation.Route

class SharingScreen(
    private  val type: SharingType
) : Route() {
    override fun getFragment(): Fragment {
        return SharingFragment.getInstance(type)
    }

    override fun getScreenKey(): String {
        return SharingFragment.TAG
    }
}
